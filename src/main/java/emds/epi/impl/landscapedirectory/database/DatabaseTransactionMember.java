package emds.epi.impl.landscapedirectory.database;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.impl.context.ContextTransactionMember;
import emds.util.LogHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Context transaction member for database adapter. It will manage all allocated database connection across transaction of one thread. All connections will commited or rollbacked together. 
 * 
 *
 */
public class DatabaseTransactionMember implements ContextTransactionMember
{
	/**
	 * Keeps connections in the order they were added. close, commit and rollback walk this order.
	 */
	private List<Connection> connectionList = new ArrayList<Connection>();

	@Override
	public Object getContextObject()
	{
		return this;
	}

	@Override
	public int getTransactionType()
	{
		return 1;
	}

	@Override
	public void close()
	{
		// release all connections
		for (Connection connection : connectionList)
		{
			try
			{
				if (connection instanceof PooledDatabaseConnection)
				{
					((PooledDatabaseConnection) connection).release();
				} else
				{
					connection.close();
				}
			} catch (SQLException e)
			{
				LogHelper.logError("DatabaseTransactionMember: Close of connection failed",e);
			}
		}
	}
	
	public void closeConnection(Connection connection) throws SQLException
	{
		if (connection instanceof PooledDatabaseConnection)
		{
			((PooledDatabaseConnection) connection).release();
		} else
		{
			connection.close();
		}

		// Removed only after release or close succeeds. If that throws, the connection stays in
		// the list.
		connectionList.remove(connection);
	}

	@Override
	public void commit() throws EpiBaseException
	{
		// Each connection commits on its own. A failure is logged and the loop goes on, and
		// connections already committed are not rolled back. The last failure is thrown at the end.
		SQLException failure = null;
		for (Connection connection : connectionList)
		{
			try
			{
				connection.commit();
			} catch (SQLException e)
			{
				LogHelper.logError("DatabaseTransactionMember: Commit of connection failed",e);
				failure = e;
			}
		}
		if (failure != null)
		{
			throw new TechnicalException(failure, true);
		}
	}
	
	@Override
	public boolean hasGlobalVote()
	{
		return false;
	}


	@Override
	public void rollback() 
	{
		for (Connection connection : connectionList)
		{
			try
			{
				connection.rollback();
			} catch (SQLException e)
			{
				LogHelper.logError("DatabaseTransactionMember: Rollback of connection failed",e);
			}
		}
		
	}

	@Override
	public void voteCommit() throws EpiBaseException
	{
		
	}
	
	/**
	 * Find the Connection object for the qualified name, if connection for this name was allocated. 
	 * @param connectionName the qualified name to find connection object.
	 * @return the found connect else null.
	 */
	public Connection findConnection(QName connectionName)
	{
		for (Connection item : connectionList)
		{
			if (item instanceof PooledDatabaseConnection)
			{
				PooledDatabaseConnection poolConnection = (PooledDatabaseConnection) item;
				// Only PooledDatabaseConnection entries are matched by name; other connections in
				// the list are never returned.
				if (poolConnection.getConnectionName().equals(connectionName))
				{
					return item;
				}
			}
		}
		
		return null;
	}

	public void addConnection(Connection connection)
	{
		connectionList.add(connection);
	}
}
