/*
 * Keeps the configuration element of each named runtime database and opens a fresh JDBC connection
 * from its url, user and password on every getConnection call. loadConfiguration must run first.
 * It fills the map and registers a context handler. Each context variable that handler creates
 * opens a new connection to the database named "default" and wraps it in a ContextConnection.
 * Through that member the runtime context commits, rolls back and closes the connection together
 * with the rest of the context.
 */
package emds.epi.impl.services;

import emds.epi.decl.common.QualityOfService;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.baseservices.ConfigurableObject;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.RuntimeDatabaseService;
import emds.epi.impl.context.ContextTransactionMember;
import emds.epi.impl.context.ContextVariableHandler;
import emds.epi.impl.context.RuntimeContext;
import emds.util.LogHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's own databases, read from <code>&lt;database name=".." url=".." user=".." password=".."/&gt;</code>
 * children of its element. It also registers the runtime context handler "DATABASECONTEXT", whose object is a
 * connection to the "default" database that is committed, rolled back and released with the context.
 */
public class RuntimeDatabaseServiceImpl implements RuntimeDatabaseService, ConfigurableObject
{
	private final Map<String, ConfigurationElement> databases = new HashMap<String, ConfigurationElement>();

	/**
	 * Reads the databases and registers the "DATABASECONTEXT" handler.
	 */
	public void loadConfiguration(ConfigurationElement configurationElement) throws Exception
	{
		for (ConfigurationElement database : configurationElement.getChildren("database"))
		{
			// A repeated name replaces the earlier element.
			databases.put(database.getAttribute("name"), database);
		}
		RuntimeContext.registerHandler("DATABASECONTEXT", new ContextVariableHandler()
		{
			public ContextTransactionMember createContextVariable(RuntimeContext owner, QualityOfService qos) throws EpiBaseException
			{
				// The lookup runs when a context asks for the variable, not at registration, so a
				// missing "default" database only shows up then, as the unknown-database
				// exception.
				return new ContextConnection(getConnection("default"));
			}

			public Class<?> getClassType()
			{
				return Connection.class;
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	public Connection getConnection(String name) throws EpiBaseException
	{
		ConfigurationElement database = databases.get(name);
		if (database == null)
		{
			throw new TechnicalException("Unknown runtime database: " + name, false);
		}
		try
		{
			Connection connection = DriverManager.getConnection(database.getAttribute("url"), database.getAttribute("user"),
				database.getAttribute("password"));
			// With auto-commit off, nothing written through the connection is kept until commit is
			// called, e.g. by the context member's commit.
			connection.setAutoCommit(false);
			return connection;
		}
		catch (SQLException e)
		{
			throw new TechnicalException("Failed to connect to runtime database " + name, e, true);
		}
	}

	/**
	 * Closes the connection.
	 */
	public void releaseConnection(Connection connection)
	{
		// Close failures are only logged, so releasing never throws to the caller.
		try
		{
			connection.close();
		}
		catch (SQLException e)
		{
			LogHelper.logError("RuntimeDatabaseService: close of connection failed", e);
		}
	}

	/**
	 * The context member holding a context's connection.
	 */
	private class ContextConnection implements ContextTransactionMember
	{
		private final Connection connection;

		ContextConnection(Connection connection)
		{
			this.connection = connection;
		}

		public Object getContextObject()
		{
			return connection;
		}

		public int getTransactionType()
		{
			return 1;
		}

		public void close()
		{
			releaseConnection(connection);
		}

		public void commit() throws EpiBaseException
		{
			try
			{
				connection.commit();
			}
			catch (SQLException e)
			{
				throw new TechnicalException("Commit of runtime database connection failed", e, true);
			}
		}

		public boolean hasGlobalVote()
		{
			return false;
		}

		/**
		 * Unlike commit, a failed rollback is logged and swallowed, so rollback never throws.
		 */
		public void rollback()
		{
			try
			{
				connection.rollback();
			}
			catch (SQLException e)
			{
				LogHelper.logError("RuntimeDatabaseService: rollback of connection failed", e);
			}
		}

		public void voteCommit() throws EpiBaseException
		{
		}
	}
}
