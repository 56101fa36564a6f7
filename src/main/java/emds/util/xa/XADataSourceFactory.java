package emds.util.xa;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.sql.XADataSource;

/**
 * Creates XA data sources of one class, configured through the bean setters the class has
 * (<code>setURL</code> or <code>setUrl</code>, <code>setUser</code>, <code>setPassword</code>).
 */
public class XADataSourceFactory
{
	/**
	 * Data source classes whose prepared branches can be finished through another connection,
	 * so a serialized adapter may finish them elsewhere. PostgreSQL keeps prepared transactions
	 * independent of the session. H2 does not: a branch prepared on one connection is not found by
	 * COMMIT TRANSACTION on another connection of the running database.
	 */
	private static final Set<String> MIGRATABLE = new HashSet<String>(Arrays.asList("org.postgresql.xa.PGXADataSource"));
	private Class<? extends XADataSource> dataSourceClass;

	/**
	 * @param dataSourceClass the XA data source class this factory instantiates
	 */
	XADataSourceFactory(Class<? extends XADataSource> dataSourceClass)
	{
		this.dataSourceClass = dataSourceClass;
	}

	/**
	 * Creates a data source for the given URL and credentials; null credentials are left unset.
	 *
	 * @param user the database user
	 * @param password the user's password
	 * @param url the JDBC URL
	 * @return the configured data source; it survives serialization (see {@link SerializableXADataSource})
	 * @throws EpiBaseException if the class cannot be instantiated or has no URL setter
	 */
	public XADataSource createXADataSource(String user, String password, String url) throws EpiBaseException
	{
		return new SerializableXADataSource(dataSourceClass.getName(), user, password, url, instantiate(user, password, url));
	}

	XADataSource instantiate(String user, String password, String url) throws EpiBaseException
	{
		try
		{
			XADataSource dataSource = dataSourceClass.getConstructor().newInstance();
			if (!set(dataSource, "setURL", url) && !set(dataSource, "setUrl", url))
				throw new TechnicalException("No URL setter on " + dataSourceClass.getName(), false);
			set(dataSource, "setUser", user);
			set(dataSource, "setPassword", password);
			return dataSource;
		}
		catch (ReflectiveOperationException e)
		{
			throw new TechnicalException("Failed to create XA data source " + dataSourceClass.getName(), e, false);
		}
	}

	/**
	 * Answers whether a transaction branch of this data source class can be finished through
	 * another connection than the one it ran on (see {@link #MIGRATABLE}).
	 *
	 * @return true for data sources known to support it, false otherwise
	 */
	public boolean supportsBranchMigration()
	{
		return MIGRATABLE.contains(dataSourceClass.getName());
	}

	private boolean set(XADataSource dataSource, String setter, String value) throws ReflectiveOperationException
	{
		Method method;
		try
		{
			method = dataSourceClass.getMethod(setter, String.class);
		}
		catch (NoSuchMethodException e)
		{
			return false;
		}
		if (value != null)
			method.invoke(dataSource, value);
		return true;
	}
}
