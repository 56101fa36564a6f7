package emds.util.xa;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;

import javax.jms.ConnectionFactory;
import javax.sql.XADataSource;

/**
 * Entry point to the XA capable drivers: hands out the factory for a JDBC XA data source class and
 * the factory for a JMS provider's connection factory class.
 */
public final class XADriverManager
{
	private XADriverManager()
	{
	}

	/**
	 * Answers the factory for the given XA data source class.
	 *
	 * @param xaDataSourceClass the name of a class implementing {@link XADataSource}
	 * @return the factory creating data sources of that class
	 * @throws EpiBaseException if the class cannot be loaded or is no XADataSource
	 */
	public static XADataSourceFactory getFactory(String xaDataSourceClass) throws EpiBaseException
	{
		return new XADataSourceFactory(loadClass(xaDataSourceClass, XADataSource.class));
	}

	/**
	 * Answers the factory for the JMS provider named by the settings' driver class.
	 *
	 * @param settings the connection settings
	 * @return the factory creating connections through that provider
	 * @throws EpiBaseException if the class cannot be loaded or is no JMS ConnectionFactory
	 */
	public static JMSConnectionFactory getJMSFactory(JMSConnectionSettings settings) throws EpiBaseException
	{
		return new JMSConnectionFactory(loadClass(settings.getDriverClass(), ConnectionFactory.class));
	}

	private static <T> Class<? extends T> loadClass(String className, Class<T> type) throws EpiBaseException
	{
		Class<?> loaded;
		try
		{
			loaded = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new TechnicalException("Driver class not found: " + className, e, false);
		}
		if (!type.isAssignableFrom(loaded))
			throw new TechnicalException("Driver class " + className + " is no " + type.getName(), false);
		return loaded.asSubclass(type);
	}
}
