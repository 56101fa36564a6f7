package emds.epi.decl.server.baseservices;

import emds.epi.decl.exceptions.EpiBaseException;

import java.sql.Connection;

/**
 * Gives connections to the server's own databases.
 */
public interface RuntimeDatabaseService
{
	/**
	 * Opens a connection with auto-commit off; the caller commits and releases it.
	 * @param name the configured database name, e.g. "default"
	 * @return the connection
	 * @throws EpiBaseException if the database is unknown or cannot be reached
	 */
	Connection getConnection(String name) throws EpiBaseException;

	/**
	 * Releases a connection obtained from {@link #getConnection(String)}.
	 * @param connection the connection
	 */
	void releaseConnection(Connection connection);
}
