package emds.epi.impl.landscapedirectory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A JDBC driver registered with DriverManager in place of a driver loaded from a scenario archive
 * (DriverManager refuses drivers of foreign class loaders). It accepts URLs of the form
 * <code>jdbc:orchestra:&lt;scenario&gt;:&lt;entry id&gt;:&lt;real url&gt;</code> for its own prefix and hands
 * the real URL to the real driver.
 */
public class DelegateJdbcDriver implements Driver
{
	/** the start of every delegate URL */
	public static final String URL_PREFIX = "jdbc:orchestra:";

	private final String prefix;
	private final Driver target;

	/**
	 * Creates a delegate.
	 * 
	 * @param prefix the URL prefix this delegate accepts, up to and including the colon before the real URL
	 * @param target the real driver
	 */
	public DelegateJdbcDriver(String prefix, Driver target)
	{
		this.prefix = prefix;
		this.target = target;
	}

	/** {@inheritDoc} */
	public Connection connect(String url, Properties info) throws SQLException
	{
		return acceptsURL(url) ? target.connect(url.substring(prefix.length()), info) : null;
	}

	/** {@inheritDoc} */
	public boolean acceptsURL(String url) throws SQLException
	{
		return url != null && url.startsWith(prefix) && target.acceptsURL(url.substring(prefix.length()));
	}

	/** {@inheritDoc} */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		return target.getPropertyInfo(url.substring(prefix.length()), info);
	}

	/** {@inheritDoc} */
	public int getMajorVersion()
	{
		return target.getMajorVersion();
	}

	/** {@inheritDoc} */
	public int getMinorVersion()
	{
		return target.getMinorVersion();
	}

	/** {@inheritDoc} */
	public boolean jdbcCompliant()
	{
		return target.jdbcCompliant();
	}

	/** {@inheritDoc} */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		return target.getParentLogger();
	}
}
