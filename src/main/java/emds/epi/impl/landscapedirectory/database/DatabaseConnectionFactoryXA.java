package emds.epi.impl.landscapedirectory.database;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.ReferenceFactory;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.LandscapeCleanup;
import emds.epi.decl.server.landscape.TransactionFactory;
import emds.epi.decl.server.landscape.TransactionHandler;
import emds.epi.decl.server.landscape.XAAdapter;
import emds.epi.decl.server.landscape.entries.DatabaseEnvironmentEntry;
import emds.epi.impl.landscapedirectory.BaseConnectionFactory;
import emds.epi.impl.util.ResourceHelper;
import emds.util.DirectResourcePoolImpl;
import emds.util.LocalizedStringRepository;
import emds.util.ResourceFactory;
import emds.util.ResourcePool;
import emds.util.ResourcePoolImpl;
import emds.util.xa.XADataSourceFactory;
import emds.util.xa.XADriverManager;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.xml.namespace.QName;

/**
 * This class is responsible to create a database connection to extern databases. It is called an XA Database adapter, because of the
 * support of distributed transactions.
 * 
 *
 */
public class DatabaseConnectionFactoryXA extends BaseConnectionFactory implements emds.epi.decl.server.landscape.DatabaseConnectionFactory,
		ResourceFactory<XAConnection, DatabaseEnvironmentEntry>, LandscapeCleanup
{
    private XADataSource xaDataSource;
    private XADataSourceFactory xaDataSourceFactory;

	/**
	 * Null only until the constructor ends: it is then either a ResourcePoolImpl or a
	 * DirectResourcePoolImpl.
	 */
	private ResourcePool<XAConnection, DatabaseEnvironmentEntry> xaConnectionPool = null;

	/**
	 * This constructor is used by factory to instantiate DatabaseConnectionXA.
	 * You have to supply an databaseEntry to construct a valid
	 * DatabaseConnectionXA.
	 * 
	 * @param environmentEntry
	 *            the DatabaseConnectionFactoryXA will be configured by the
	 *            <code>DatabaseEnvironmentEntry</code> element
	 * @throws EpiBaseException
	 *             If error occurred while obtaining configuration informations
	 */
	public DatabaseConnectionFactoryXA(EnvironmentEntry environmentEntry) throws EpiBaseException
	{
		super(environmentEntry);
		setSupportsDynamicOverwrite(false);

		// Configure number of XA connections to pool
		Map<String, String> additionalProperties = this.getEntry().getAdditionProperties();
		// With no additional properties, or with emds.xapool.size missing, empty, zero or
		// negative, connections are not pooled. A non-numeric size makes parseInt throw out of the
		// constructor.
		if (additionalProperties != null)
		{
			// Get database XA pool size
			String poolsize = additionalProperties.get("emds.xapool.size");
			int size = 0;

			if (poolsize == null || poolsize.length() == 0)
			{
				// No property defined, do not pool
				size = 0;
			}
			else
			{
				// Defined in properties table
				size = Integer.parseInt(poolsize);
			}

			// Configure connection pool
			// If no pool size is supplied, do not pool connections
			if (size > 0)
			{
				this.xaConnectionPool = new ResourcePoolImpl<XAConnection, DatabaseEnvironmentEntry>(size, this, this.getEntry());
			}
		}

		// if not enabled, create "fake" pool
		if (this.xaConnectionPool == null)
		{
			// Fallback that creates connections directly without pooling. It is also used when the
			// properties map is null.
			this.xaConnectionPool = new DirectResourcePoolImpl<XAConnection, DatabaseEnvironmentEntry>(this, this.getEntry());
		}

		/* set idle property */
		if (additionalProperties != null && additionalProperties.containsKey("emds.xapool.idletime"))
		{
			// Applies to either pool kind. The property is multiplied by 1000 before
			// setExpiration, so "30" passes 30000. A non-numeric value throws
			// NumberFormatException.
			this.xaConnectionPool.setExpiration(Integer.parseInt(additionalProperties.get("emds.xapool.idletime")) * 1000);
		}
	}

	/**
	 * Return assigned <code>DatabaseEnvironmentEntry</code>.
	 * 
	 * @return the assigned <code>DatabaseEnvironmentEntry</code>.
	 */
	@Override
	public DatabaseEnvironmentEntry getEntry()
	{
		return (DatabaseEnvironmentEntry) this.environmentEntry;
	}

	/**
	 * Creates a new XAConnection using the supplied <code>arguments</code>.
	 * 
	 * @param configElement
	 *            database configuration to use
	 * @param isInit
	 *            pool is in initialation mode (not filled with real data)
	 * @return new XAConnection
	 * @throws EpiBaseException
	 *             If creation of XAConnection failed
	 */
	public XAConnection createResource(DatabaseEnvironmentEntry configElement, boolean isInit) throws EpiBaseException
	{
		try
		{
			// The XA data source is built lazily on the first resource request, from the XA
			// driver, user, password and JDBC URL. The factory is kept because createXAResource
			// asks it about branch migration.
			if (this.xaDataSource == null)
			{
				DatabaseEnvironmentEntry database = (DatabaseEnvironmentEntry) this.environmentEntry;
                xaDataSourceFactory = XADriverManager.getFactory(database.getXadriver());
                xaDataSource =	xaDataSourceFactory.createXADataSource(database.getUser(), database.getPassword(), database.getJdbcurl());
			}

			// Get connection from data source
            XAConnection connection = xaDataSource.getXAConnection();
			// An error event on any single connection resets the whole pool. Close events are
			// ignored.
			connection.addConnectionEventListener(new ConnectionEventListener()
			{
				public void connectionClosed(ConnectionEvent arg0)
				{
				}

				public void connectionErrorOccurred(ConnectionEvent arg0)
				{
					DatabaseConnectionFactoryXA.this.xaConnectionPool.reset();
				}
			});
			return connection;
		}
		catch (SQLException e)
		{
			throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_create_xa_connection"), e, true);
		}
	}

	/**
	 * Releases resources in specified <i>XAConnection</i> object.
	 * 
	 * @param resource
	 *            to release
	 */
	public void freeResource(XAConnection resource)
	{
		ResourceHelper.close(resource);
	}

	/**
	 * As this class is registered as LandscapeCleanupHandler this method will
	 * close the XA connection pool
	 */
	public void releaseAll()
	{
		this.xaConnectionPool.close();
	}

	/**
	 * Get a new or old Connection for this adapter
	 * 
	 * @param localConnectionName
	 *            a Connection name needed in the case, you have more then one
	 *            connection to the same database in one thread. The
	 *            supplied <code>localConnectionName</code> need to be applied
	 *            to the configuration of the component, to get different
	 *            connections.
	 * @param containerManaged
	 *            is managed by the container
	 * @return new or old Connection for this adapter
	 * @throws EpiBaseException
	 *             Occurred Error
	 */
	public Connection getConnection(String localConnectionName, boolean containerManaged) throws EpiBaseException
	{
		QName identifier = null;
		// Checked before anything else: connections that are not container managed are refused
		// with an exception.
		if (!containerManaged)
		{
			throw new TechnicalException(LocalizedStringRepository.get("exception.not_allowed_to_take_a_resource_that_is_not_container_managed"), false);
		}
		if (localConnectionName != null)
		{
			// Build reference for environment entry
			Reference<EnvironmentEntry> ref = this.environmentEntry.getReference();
			identifier = ReferenceFactory.buildQualifiedName(ref.getProcessScenarioID(), ref.getTypeName(), ref.getID(), localConnectionName);
		}
		else
		{
			identifier = this.environmentEntry.getQualifiedName();
		}

		/* get the transaction factory service */
		TransactionFactory transactionFactory = (TransactionFactory) ServiceRegistry.getServiceInstance("TransactionFactory",
				TransactionFactory.class);

		/* get Transaction handle */
		TransactionHandler transaction = transactionFactory.getActiveTransaction();

		/* check if a resource adapter exist with this connection name */
		OrcSQLXAAdapter adapter = transaction.lookupResource(identifier, OrcSQLXAAdapter.class);

		/* create a new adapter only if no connection name exist */
		if (adapter == null)
		{
			transaction.registerResource(identifier, this.createXAResource(identifier));
		}

		adapter = transaction.lookupResource(identifier, OrcSQLXAAdapter.class);

		/* return a new connection */
		return adapter.getConnection();
	}

	/**
	 * This method create a new XAResource to a database. Use this method not direct. The XAResource will be automatically be allocated in
	 * transaction context.
	 * 
	 * @param identifier
	 *            name of the connection.
	 * @return New XAResource wrapped as XAAdapter
	 * @throws EpiBaseException
	 *             If no connection could be acquired from the pool.
	 */
	public XAAdapter createXAResource(QName identifier) throws EpiBaseException
	{
		// A null result from the pool is turned into an exception, so the adapter below always
		// wraps a connection.
		XAConnection connection = this.xaConnectionPool.aquireResource(0L);
		// No connection returned
		if (connection == null)
		{
			throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_acquire_connection"), true);
		}

		// pool xaconnection returns only proxy to the real XAConnection
		// proxy needs to be a real connection to pass type check of ConnectionWrapperXA
		connection = (XAConnection) Proxy.newProxyInstance(XAConnection.class.getClassLoader(), new Class[]
		{ XAConnection.class }, new XAConnectionProxy(this.xaConnectionPool, connection));

        // xaDataSource and xaDataSourceFactory are only assigned in createResource, so this line
        // relies on the pool having called it at least once.
        return new OrcSQLXAAdapter(xaDataSource, connection, xaDataSourceFactory.supportsBranchMigration());
	}

	/**
	 * Obtain a new or old Connection for this adapter
	 * 
	 * @param containerManaged
	 *            is managed by the container
	 * @return a new or old Connection for this adapter
	 * @throws EpiBaseException
	 */
	public Connection getConnection(boolean containerManaged) throws EpiBaseException
	{
		return getConnection(null, containerManaged);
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
		try
		{
			// Loads the plain JDBC driver and connects to the raw JDBC URL. This checks only
			// driver, URL and credentials, not the XA driver factory.
			Class.forName(database.getJdbcdriver());
			Connection conn = DriverManager.getConnection(database.getJdbcurl(), database.getUser(), database.getPassword());
			conn.close();
		}
		catch (Exception e)
		{
			throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_connect_to_database"), e, true);
		}

	}
}
