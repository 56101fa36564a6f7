package emds.epi.impl.services;

import emds.epi.decl.modell.process.TransactionSpec;
import emds.epi.decl.monitor.OrcDriver;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.TransactionFactory;
import emds.epi.decl.server.landscape.entries.DatabaseEnvironmentEntry;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.landscapedirectory.database.DatabaseConnectionFactoryNoXA;
import emds.epi.impl.landscapedirectory.database.DatabaseConnectionFactoryXA;
import emds.epi.impl.landscapedirectory.database.DatabaseValidator;
import emds.epi.impl.landscapedirectory.transaction.TransactionFactoryImpl;
import emds.epi.impl.landscapedirectory.transaction.XATransaction;
import emds.util.OrcDriverFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Does the host's part once: starts the services from an XML file, builds a database entry from the
 * arguments, validates and tests it, runs one statement through a pooled (NoXA) connection that the
 * runtime context commits at its end and one through an XA connection in a 2PC transaction, and prints
 * each step.
 * <p>
 * Arguments: <code>&lt;server xml&gt; &lt;jdbc url&gt; &lt;user&gt; &lt;password&gt;</code>; the JDBC and
 * XA drivers are those of the drivers list whose URL has the same <code>jdbc:&lt;kind&gt;:</code> prefix.
 */
public final class Example
{
	private static final String INSERT = "INSERT INTO EXAMPLE_NOTE(SOURCE) VALUES (?)";

	private Example()
	{
	}

	/**
	 * Runs the example.
	 * @param args the server XML file, the JDBC URL, the user and the password
	 * @throws Exception if a step fails
	 */
	public static void main(String[] args) throws Exception
	{
		ServiceStarter.start(new File(args[0]));
		try
		{
			run(entry(args[1], args[2], args[3]));
		}
		finally
		{
			ServiceStarter.stop();
		}
	}

	private static DatabaseEnvironmentEntry entry(String url, String user, String password) throws Exception
	{
		DatabaseEnvironmentEntry entry = new DatabaseEnvironmentEntry("example", 1);
		entry.setName("exampleDatabase");
		entry.setJdbcurl(url);
		entry.setUser(user);
		entry.storePassword(password);
		String kind = url.substring(0, url.indexOf(':', 5) + 1);
		for (OrcDriver driver : OrcDriverFactory.getInstance().getDrivers("database"))
		{
			if (driver.getAttribute("url").startsWith(kind))
			{
				entry.setJdbcdriver(driver.getAttribute("class"));
				entry.setXadriver(driver.getAttribute("xafactory"));
			}
		}
		return entry;
	}

	private static void run(DatabaseEnvironmentEntry entry) throws Exception
	{
		ValidationResult result = new ValidationResult();
		new DatabaseValidator().validateEnvironmentEntry(entry, result);
		for (ValidationResult.Item item : result.getResults())
		{
			System.out.println("invalid: " + item.getMessage());
		}
		if (result.hasErrors())
		{
			return;
		}
		System.out.println("validated: " + entry.getName() + " (driver " + entry.getJdbcdriver() + ", XA " + entry.getXadriver() + ")");
		DatabaseConnectionFactoryNoXA noXA = new DatabaseConnectionFactoryNoXA(entry);
		DatabaseConnectionFactoryXA xa = new DatabaseConnectionFactoryXA(entry);
		try
		{
			noXA.testEntry();
			System.out.println("tested: connected to " + entry.getJdbcurl());

			RuntimeContext context = RuntimeContext.obtainContext();
			Connection connection = noXA.getConnection("example", true);
			connection.createStatement().execute("CREATE TABLE IF NOT EXISTS EXAMPLE_NOTE(SOURCE VARCHAR(20))");
			int rows = insert(connection, "NoXA");
			context.commit();
			context.close();
			System.out.println("NoXA: inserted 'NoXA' -> " + rows + " row, committed at context end");

			TransactionFactoryImpl factory = (TransactionFactoryImpl) ServiceRegistry.getServiceInstance("TransactionFactory",
				TransactionFactory.class);
			XATransaction transaction = (XATransaction) factory.startTransaction(new TransactionSpec("2PC", 60000), true);
			factory.enterTransactionScope(transaction.getTransactionIdentifier());
			transaction.beginTransaction();
			rows = insert(xa.getConnection("example", true), "XA");
			transaction.prepareTransaction();
			transaction.commitTransaction();
			factory.leaveTransactionScope();
			System.out.println("XA: inserted 'XA' -> " + rows + " row, committed by 2PC transaction "
				+ transaction.getTransactionIdentifier());

			ResultSet read = noXA.getConnection("example", true).createStatement().executeQuery("SELECT SOURCE FROM EXAMPLE_NOTE");
			StringBuilder sources = new StringBuilder();
			while (read.next())
			{
				sources.append(sources.length() == 0 ? "" : ", ").append(read.getString(1));
			}
			read.close();
			RuntimeContext.obtainContext().close();
			System.out.println("EXAMPLE_NOTE holds: " + sources);
		}
		finally
		{
			noXA.releaseAll();
			xa.releaseAll();
		}
	}

	private static int insert(Connection connection, String source) throws Exception
	{
		PreparedStatement statement = connection.prepareStatement(INSERT);
		try
		{
			statement.setString(1, source);
			return statement.executeUpdate();
		}
		finally
		{
			statement.close();
		}
	}
}
