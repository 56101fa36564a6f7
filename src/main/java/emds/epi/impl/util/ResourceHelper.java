package emds.epi.impl.util;

import emds.util.LogHelper;

import javax.sql.XAConnection;

/**
 * Closes resources quietly: null is ignored, a failure is logged and not thrown.
 */
public final class ResourceHelper
{
	private ResourceHelper()
	{
	}

	/**
	 * Closes a JDBC, JMS or stream resource.
	 *
	 * @param resource the resource, may be null
	 */
	public static void close(AutoCloseable resource)
	{
		try
		{
			if (resource != null)
				resource.close();
		}
		catch (Exception e)
		{
			LogHelper.logError("Failed to close " + resource.getClass().getName(), e);
		}
	}

	/**
	 * Closes an XA connection of a JDBC driver.
	 *
	 * @param connection the connection, may be null
	 */
	public static void close(XAConnection connection)
	{
		try
		{
			if (connection != null)
				connection.close();
		}
		catch (Exception e)
		{
			LogHelper.logError("Failed to close XA connection", e);
		}
	}
}
