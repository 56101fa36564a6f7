package emds.util.xa;

import emds.epi.decl.exceptions.EpiBaseException;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * The data source {@link XADataSourceFactory} hands out: it delegates to a driver's XA data source and is
 * serialized as the driver class, URL and credentials, building the driver's data source again when read
 * back. Transaction logs store the adapters holding it serialized, and a driver's own data source need not
 * survive that (H2's JdbcDataSource fails on first use after it).
 */
final class SerializableXADataSource implements XADataSource, Serializable
{
	private static final long serialVersionUID = 1L;

	private final String dataSourceClass;
	private final String user;
	private final String password;
	private final String url;
	private transient XADataSource delegate;

	SerializableXADataSource(String dataSourceClass, String user, String password, String url, XADataSource delegate)
	{
		this.dataSourceClass = dataSourceClass;
		this.user = user;
		this.password = password;
		this.url = url;
		this.delegate = delegate;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		try
		{
			delegate = XADriverManager.getFactory(dataSourceClass).instantiate(user, password, url);
		}
		catch (EpiBaseException e)
		{
			InvalidObjectException failure = new InvalidObjectException(e.getMessage());
			failure.initCause(e);
			throw failure;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public XAConnection getXAConnection() throws SQLException
	{
		return delegate.getXAConnection();
	}

	/**
	 * {@inheritDoc}
	 */
	public XAConnection getXAConnection(String user, String password) throws SQLException
	{
		return delegate.getXAConnection(user, password);
	}

	/**
	 * {@inheritDoc}
	 */
	public PrintWriter getLogWriter() throws SQLException
	{
		return delegate.getLogWriter();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setLogWriter(PrintWriter out) throws SQLException
	{
		delegate.setLogWriter(out);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setLoginTimeout(int seconds) throws SQLException
	{
		delegate.setLoginTimeout(seconds);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getLoginTimeout() throws SQLException
	{
		return delegate.getLoginTimeout();
	}

	/**
	 * {@inheritDoc}
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		return delegate.getParentLogger();
	}
}
