package emds.epi.decl.server.landscape;

import emds.epi.decl.exceptions.EpiBaseException;

import java.sql.Connection;

/**
 * Gives connections to a database of the landscape.
 */
public interface DatabaseConnectionFactory
{
	/**
	 * @param containerManaged whether the container ends the connection
	 * @return the connection of the current context
	 * @throws EpiBaseException if no connection can be obtained
	 */
	Connection getConnection(boolean containerManaged) throws EpiBaseException;

	/**
	 * @param localConnectionName separates several connections to the same database in one context, may be null
	 * @param containerManaged whether the container ends the connection
	 * @return the connection of the current context under that name
	 * @throws EpiBaseException if no connection can be obtained
	 */
	Connection getConnection(String localConnectionName, boolean containerManaged) throws EpiBaseException;
}
