/*
 * Base for the XA tests. Before each test it creates a temp directory, starts the services with a
 * FileTransactionLog in its log folder, fetches the factory, and points a second log instance at
 * the same folder so tests can read what the factory writes. It also creates two H2 file databases
 * with table t. After each test it leaves the scope, stops the services, shuts the databases down
 * and deletes the directory. begin writes one value to both databases inside a 2PC transaction,
 * and count reads committed rows or in-doubt transactions back.
 */
package emds.epi.impl.landscapedirectory.transaction;

import emds.epi.decl.modell.process.TransactionSpec;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.TransactionFactory;
import emds.epi.decl.server.landscape.entries.DatabaseEnvironmentEntry;
import emds.epi.impl.landscapedirectory.database.DatabaseConnectionFactoryXA;
import emds.epi.impl.services.ServiceStarter;
import emds.epi.impl.services.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;

/** Services with a file-logged transaction factory, and two H2 file databases with a table t(v). */
public abstract class XATestBase
{
	protected File dir;
	protected String logDir;
	protected TransactionFactoryImpl tf;
	/**
	 * Not the factory's own log; loadConfiguration in startServer aims it at the same path.
	 */
	protected FileTransactionLog log = new FileTransactionLog();
	protected String[] urls = new String[2];

	@Before
	public void startServer() throws Exception
	{
		dir = Files.createTempDirectory("xa").toFile();
		logDir = new File(dir, "log").getPath();
		TestServer.start("<transactionfactory><talog class=\"" + FileTransactionLog.class.getName() + "\" path=\"" + logDir
			+ "\"/></transactionfactory>");
		tf = (TransactionFactoryImpl) ServiceRegistry.getServiceInstance("TransactionFactory", TransactionFactory.class);
		ConfigurationElement element = new ConfigurationElement("talog");
		element.setAttribute("path", logDir);
		log.loadConfiguration(element);
		for (int i = 0; i < 2; i++)
		{
			// File databases under dir, so deleting dir removes them as well.
			urls[i] = "jdbc:h2:" + dir + "/db" + i;
			sql(i, "CREATE TABLE t(v INT)");
		}
	}

	@After
	public void stopServer() throws Exception
	{
		tf.leaveTransactionScope();
		ServiceStarter.stop();
		for (int i = 0; i < 2; i++)
			sql(i, "SHUTDOWN");
		delete(dir);
	}

	/**
	 * Depth-first: children go before the directory itself; listFiles gives null for a plain file,
	 * which ends the recursion.
	 */
	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	protected void sql(int db, String statement) throws Exception
	{
		Connection c = DriverManager.getConnection(urls[db], "sa", "");
		try
		{
			c.createStatement().execute(statement);
		}
		finally
		{
			c.close();
		}
	}

	/** @return the number of committed rows of db with value v, or with v < 0 its in-doubt transactions */
	protected int count(int db, int v) throws Exception
	{
		Connection c = DriverManager.getConnection(urls[db], "sa", "");
		try
		{
			// INFORMATION_SCHEMA.IN_DOUBT in H2 lists prepared transactions that were never
			// committed or rolled back.
			PreparedStatement s = c.prepareStatement(v < 0 ? "SELECT COUNT(*) FROM INFORMATION_SCHEMA.IN_DOUBT" : "SELECT COUNT(*) FROM t WHERE v=?");
			if (v >= 0)
				s.setInt(1, v);
			ResultSet r = s.executeQuery();
			r.next();
			return r.getInt(1);
		}
		finally
		{
			c.close();
		}
	}

	protected DatabaseConnectionFactoryXA factory(int db, String... props) throws Exception
	{
		// The database index also serves as the entry id and name suffix.
		DatabaseEnvironmentEntry entry = new DatabaseEnvironmentEntry("s", db);
		entry.setName("db" + db);
		entry.setJdbcdriver("org.h2.Driver");
		entry.setJdbcurl(urls[db]);
		entry.setUser("sa");
		entry.storePassword("");
		entry.setXadriver("org.h2.jdbcx.JdbcDataSource");
		Map<String, String> map = new HashMap<String, String>();
		// props are read as key, value pairs; an odd count fails with an index out of bounds.
		for (int i = 0; i < props.length; i += 2)
			map.put(props[i], props[i + 1]);
		entry.setAdditionProperties(map);
		return new DatabaseConnectionFactoryXA(entry);
	}

	/** Starts, enters and begins a 2PC transaction, then inserts v into both databases through XA connections. */
	protected XATransaction begin(boolean autoAbort, long timeout, int v) throws Exception
	{
		XATransaction ta = (XATransaction) tf.startTransaction(new TransactionSpec("2PC", timeout), autoAbort);
		tf.enterTransactionScope(ta.getTransactionIdentifier());
		ta.beginTransaction();
		for (int i = 0; i < 2; i++)
		{
			// A new factory per database; each connection is taken inside the entered transaction,
			// so each insert becomes one of its branches.
			PreparedStatement insert = factory(i).getConnection("c", true).prepareStatement("INSERT INTO t VALUES(?)");
			insert.setInt(1, v);
			insert.execute();
		}
		return ta;
	}
}
