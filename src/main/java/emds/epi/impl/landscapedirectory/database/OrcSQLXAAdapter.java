package emds.epi.impl.landscapedirectory.database;

import emds.epi.decl.server.landscape.XAAdapter;
import emds.epi.impl.util.ResourceHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAResource;

/**
 * Wraps an XADataSource and hands out its XA resource and JDBC connection lazily. The connection
 * objects are transient, so after deserialization they are null and are fetched again from the
 * data source on next use.
 */
public class OrcSQLXAAdapter implements XAAdapter {

	protected static Logger logger = Logger.getLogger("emds.epi.runtime");

	private static final long serialVersionUID = 1L;
	private XADataSource dataSource;
	private transient XAConnection xaConnection;
	private transient XAResource xaResource;
	private transient Connection connection;
	private boolean supportsMigration;

	/***
	 * Constructor with underlying object to be wrapped. This Adapter is useful
	 * for application Servers and the establishment of distributed transactions
	 * using the XA Interface
	 *
	 * @param dataSource
	 * @param xaConnection
	 * @param supportsMigration
	 */
	public OrcSQLXAAdapter(XADataSource dataSource, XAConnection xaConnection, boolean supportsMigration) {
		this.dataSource = dataSource;
		this.xaConnection = xaConnection;
		this.supportsMigration = supportsMigration;
	}

	/**
	 * Each step runs only while its field is null, so repeated calls reuse the same XA connection
	 * and resource. Failures are logged, not thrown; without an XA connection the resource stays
	 * null.
	 */
	private void aquireResources() {
		if (xaConnection == null) {
			try {
				xaConnection = dataSource.getXAConnection();
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "failed to get XA connection", e);
			}
		}

		if (xaResource == null && xaConnection != null) {
			try {
				xaResource = xaConnection.getXAResource();
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "failed to get XA resource", e);
			}
		}
	}

	@Override
	public XAResource getResource() {
		aquireResources();
		return xaResource;
	}

	public Connection getConnection() {
		aquireResources();
		try {
			// One Connection is cached per adapter, and later calls return that same instance. If
			// obtaining it fails, the method returns null.
			if (connection == null && xaConnection != null) {
				connection = xaConnection.getConnection();
			}
			return connection;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "failed to get connection", e);
		}
		return null;
	}

	@Override
	public void releaseResources() {
		ResourceHelper.close(xaConnection);
		ResourceHelper.close(connection);
	}

	public boolean supportsMigration() {
		return supportsMigration;
	}

}
