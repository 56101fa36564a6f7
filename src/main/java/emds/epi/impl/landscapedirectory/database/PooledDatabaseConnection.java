package emds.epi.impl.landscapedirectory.database;

import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.util.DecoratedJDBCConnection;
import emds.util.LogHelper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.namespace.QName;

/**
 * Database connection wrapper for container-managed-connections
 */
public class PooledDatabaseConnection extends DecoratedJDBCConnection {

	QName connectionName;
	boolean containerManaged;

	public PooledDatabaseConnection(boolean logginEnabled, QName connectionName,
			Connection connection, boolean containerManaged) {
		// pass null for environment connection
		super(null, logginEnabled, connection);
		this.connectionName = connectionName;
		this.containerManaged = containerManaged;
	}

	/**
	 * Releases the underlying connection, no matter if the container or the
	 * runtime is managing.
	 *
	 * @throws SQLException
	 */
	public void release() throws SQLException {
		// Unlike close(), this closes the underlying connection even when the container manages
		// it.
		reportOpenResultSets();
		// close underlying connection
		super.close();
	}

	/**
	 * Returns the name under which this connection is registered
	 *
	 * @return
	 */
	public QName getConnectionName() {
		return connectionName;
	}

	/**
	 * Closes this connection and releases the underlying resources. If this
	 * connection is managed by the container, close does nothing.
	 *
	 * @throws SQLException
	 */
	@Override
	public void close() throws SQLException {

		// The container owns the connection's lifecycle, so close does nothing here. Use release()
		// to force closing.
		if (containerManaged) {
			return;
		}

		reportOpenResultSets();
		// close underlying connection
		super.close();
		// After closing, the connection is removed from the transaction member of the current
		// runtime context. Any failure, including a missing member, is only logged, because the
		// underlying connection is already closed.
		RuntimeContext context = RuntimeContext.obtainContext();
		DatabaseTransactionMember databaseTaMember = null;
		try {
			databaseTaMember = (DatabaseTransactionMember) context
					.getContextObject(DatabaseTransactionMember.class);
			databaseTaMember.closeConnection(this);
		} catch (Exception e) {
			LogHelper.logError("PooledDatabaseConnection: close failed", e);
		}

	}

	/**
	 * PooledDatabaseConnections may not be considered equal unless they deliver
	 * the pointer test equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// Identity equality, so two wrappers around the same underlying connection are never
		// equal.
		return this == obj;
	}

	@Override
	public void commit() throws SQLException {

		// Skipped when the database reports no transaction support, so callers can commit or roll
		// back unconditionally.
		if (getMetaData().supportsTransactions()) {
			super.commit();
		}

	}

	@Override
	public void rollback() throws SQLException {

		if (getMetaData().supportsTransactions()) {
			super.rollback();
		}
	}

}
