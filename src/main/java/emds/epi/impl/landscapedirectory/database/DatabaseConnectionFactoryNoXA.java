package emds.epi.impl.landscapedirectory.database;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.ReferenceFactory;
import emds.epi.decl.server.baseservices.EnvironmentSettingsService;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.LandscapeCleanup;
import emds.epi.decl.server.landscape.entries.DatabaseEnvironmentEntry;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.landscapedirectory.BaseConnectionFactory;
import emds.epi.impl.landscapedirectory.OrchestraJdbcDriverManager;
import emds.util.LocalizedStringRepository;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import javax.xml.namespace.QName;

/**
 * This class is responsible to create a database connection to extern databases. It is called an NoXA Database adapter, because the
 * support of distributed transactions is missing.
 * 
 *
 */
@SuppressWarnings("deprecation")
public class DatabaseConnectionFactoryNoXA extends BaseConnectionFactory implements DatabaseConnectionFactory, LandscapeCleanup
{
	static private final String CONTEXT_NAME = "LANDSCAPE_DATABASE_CONNECTION_FACTORY";
    private ComboPooledDataSource pooledDataSource; 

	private boolean loggingEnabled = false;
	
	/**
	 * Registers the handler that creates a DatabaseTransactionMember for each runtime context.
	 * obtainConnectionScopeRuntimeContext casts getContextObject(DatabaseTransactionMember.class)
	 * to that type, so the registration has to run before the first connection is requested.
	 */
	static
	{
		RuntimeContext.registerHandler(CONTEXT_NAME, new DatabaseRuntimeContext());
	}

	/**
	 * This constructor is used by factory to instantiate DatabaseConnectionFactoryNoXA. You have to supply
	 * an databaseEntry to construct a valid DatabaseConnection.
	 * 
	 * @param dbEntry
	 *            the DatabaseConnectionFactoryNoXA will be configured by the
	 *            <code>DatabaseEnvironmentEntry</code> element
	 * @throws EpiBaseException
	 *             If error occurred while obtaining configuration informations
	 */
	public DatabaseConnectionFactoryNoXA(EnvironmentEntry dbEntry) throws EpiBaseException
	{
		super(dbEntry);
		setSupportsDynamicOverwrite(false);
		DatabaseEnvironmentEntry database = (DatabaseEnvironmentEntry) dbEntry;

		EnvironmentSettingsService masterData = (EnvironmentSettingsService) ServiceRegistry
				.getServiceInstance("EnvironmentSettingsService", EnvironmentSettingsService.class);
		
        pooledDataSource = new ComboPooledDataSource();

		// Check if logging is enabled for the scenario
		String sqlLogging = masterData.getParameterValue("logging.scenario.sql.logging");
		// Only the value "true", in any case, enables SQL logging. A missing or other value leaves
		// logging off.
		if (sqlLogging != null && sqlLogging.equalsIgnoreCase("true"))
		{
			loggingEnabled = true;
		}
		
		// The pool uses the driver class returned here, not database.getJdbcdriver(). The
		// configured name is only used to pick the Oracle branch below.
		String readDriverName = OrchestraJdbcDriverManager.getInstance().prepareScenarioDriver(database);

		try
		{
			String jdbcDriverName = database.getJdbcdriver();
			pooledDataSource.setDriverClass(readDriverName);
			pooledDataSource.setJdbcUrl(OrchestraJdbcDriverManager.getInstance().buildDelegateJdbcUrl(database));

			// For driver class names starting with "oracle", user and password go into a
			// Properties object together with fixedString=true. All other drivers get the
			// credentials through the pool's user and password setters.
			if (jdbcDriverName.startsWith("oracle"))
			{
				// Oracle
				Properties cp = new Properties();
				cp.setProperty("user", database.getUser());
				cp.setProperty("password", database.getPassword());
				cp.setProperty("fixedString", "true");
                pooledDataSource.setProperties(cp);
                
			}
			else
			{
                pooledDataSource.setUser(database.getUser());
                pooledDataSource.setPassword(database.getPassword());
			}
		}
		catch (PropertyVetoException e)
		{
			// setDriverClass can veto the class name; the veto is rethrown as a
			// TechnicalException.
			throw new TechnicalException(e,false);
		}
	}
	
	/**
	 * Returns the assigned <code>DatabaseEnvironmentEntry</code>
	 * 
	 * @return the assigned <code>DatabaseEnvironmentEntry</code>
	 */
	@Override
	public DatabaseEnvironmentEntry getEntry()
	{
		return (DatabaseEnvironmentEntry) this.environmentEntry;
	}

	/**
	 * With a local name, the identifier is built from the entry's scenario ID, type name, ID and
	 * that name. Different local names therefore get separate connections in one context. With
	 * null, the entry's own qualified name is used.
	 */
	public Connection getConnection(String localConnectionName, boolean containerManaged) throws EpiBaseException
	{
		// Make sure the JDBC driver is loaded
		OrchestraJdbcDriverManager.getInstance().ensureDriverLoaded((DatabaseEnvironmentEntry) environmentEntry);
		
		QName identifier = null;
		if (localConnectionName != null)
		{
			// Build reference for environment entry
			Reference<EnvironmentEntry> ref = environmentEntry.getReference();
			identifier = ReferenceFactory.buildQualifiedName(ref.getProcessScenarioID(), ref.getTypeName(), ref.getID(), localConnectionName);
		}
		else
		{
			identifier = environmentEntry.getQualifiedName();
		}
		return obtainConnectionScopeRuntimeContext(identifier, containerManaged);
	}
	
	/**
	 * Get the connection for the current transaction context. <br>
	 * You don't need to call <code>release</code> at end.
	 * @param identifier
	 *            connection name
	 * @param containerManaged
	 *            is managed by the container
	 * @return the connection for the current transaction context.
	 * @throws TechnicalException
	 *             The occurred error by this call.
	 */
	private Connection obtainConnectionScopeRuntimeContext(QName identifier, boolean containerManaged) throws TechnicalException
	{
		// Keeps one connection per identifier per runtime context, so a repeated call returns the
		// same wrapper. Any failure, including from setAutoCommit, is wrapped in a
		// TechnicalException.
		RuntimeContext context = RuntimeContext.obtainContext();
		try
		{
			DatabaseTransactionMember taMember = (DatabaseTransactionMember) context.getContextObject(DatabaseTransactionMember.class);
			
			Connection connectionLookup = taMember.findConnection(identifier);
			if (connectionLookup != null)
			{
				return connectionLookup;
			}
			
			Connection connection = new PooledDatabaseConnection(loggingEnabled, identifier, pooledDataSource.getConnection(), containerManaged);
			// The connection is registered before auto-commit is switched off. If setAutoCommit
			// fails, the connection is still in the member's list and is released when the member
			// closes.
			taMember.addConnection(connection);
			connection.setAutoCommit(false);
			return connection;
		}
		catch (Exception exception)
		{
			throw new TechnicalException(exception,true);
		}
	}

	/**
	 * Obtain a new or old Connection for this adapter
	 * 
	 * @param containerManaged
	 *            is managed by the container
	 * @return Connection the new or old Connection for this adapter
	 * @throws EpiBaseException
	 */
	public Connection getConnection(boolean containerManaged) throws EpiBaseException
	{
		return getConnection(null, containerManaged);
	}

	/**
	 * As this class is registered as LandscapeCleanupHandler this method will
	 * close the connection pool
	 */
	public void releaseAll()
	{
        pooledDataSource.close();
	}

	/**
	 * Test the created entry by connects to the database.
	 * 
	 * @throws EpiBaseException
	 *             Occurred error
	 */
	public void testEntry() throws EpiBaseException
	{
		DatabaseEnvironmentEntry database = (DatabaseEnvironmentEntry) this.environmentEntry;
		// Uses its own driver manager and DriverManager directly, bypassing the pool, so a test
		// never takes or leaves pooled connections. The finally block releases the test driver
		// even when connecting fails.
		OrchestraJdbcDriverManager testDriverManager = new OrchestraJdbcDriverManager(true);

		try
		{
			testDriverManager.ensureDriverLoaded(database);
			
			Connection conn = DriverManager.getConnection(testDriverManager.buildDelegateJdbcUrl(database), database.getUser(), database.getPassword());
			conn.close();
		}
		catch (Exception e)
		{
			throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_connect_to_database"), e, true);
		}
		finally
		{
			testDriverManager.releaseDriver(database);
		}
	}
}
