package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;

import java.util.Map;

/**
 * Connection data of a database: JDBC driver and URL, login, XA data source class, driver scope
 * and additional connection properties.
 */
public class DatabaseEnvironmentEntry extends EnvironmentEntry
{
	private static final long serialVersionUID = 1L;

	private String jdbcdriver;
	private String jdbcurl;
	private String user;
	private String password;
	private String schema;
	private String xadriver;
	private boolean driverScopeScenario;
	private Map<String, String> additionProperties;

	/**
	 * @param processScenarioID the ID of the scenario owning the entry
	 * @param id the ID of the entry
	 */
	public DatabaseEnvironmentEntry(String processScenarioID, long id)
	{
		super(processScenarioID, id);
	}

	/** @return the JDBC driver class name */
	public String getJdbcdriver()
	{
		return jdbcdriver;
	}

	/** @param jdbcdriver the JDBC driver class name */
	public void setJdbcdriver(String jdbcdriver)
	{
		this.jdbcdriver = jdbcdriver;
	}

	/** @return the JDBC URL */
	public String getJdbcurl()
	{
		return jdbcurl;
	}

	/** @param jdbcurl the JDBC URL */
	public void setJdbcurl(String jdbcurl)
	{
		this.jdbcurl = jdbcurl;
	}

	/** @return the database user */
	public String getUser()
	{
		return user;
	}

	/** @param user the database user */
	public void setUser(String user)
	{
		this.user = user;
	}

	/** @return the database password */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Stores the database password.
	 *
	 * @param password the password
	 * @throws EpiBaseException when the password cannot be stored
	 */
	public void storePassword(String password) throws EpiBaseException
	{
		this.password = password;
	}

	/** @return the database schema */
	public String getSchema()
	{
		return schema;
	}

	/** @param schema the database schema */
	public void setSchema(String schema)
	{
		this.schema = schema;
	}

	/** @return the XA data source class name */
	public String getXadriver()
	{
		return xadriver;
	}

	/** @param xadriver the XA data source class name */
	public void setXadriver(String xadriver)
	{
		this.xadriver = xadriver;
	}

	/** @return whether the driver comes from the scenario's archive instead of the class path */
	public boolean isDriverScopeScenario()
	{
		return driverScopeScenario;
	}

	/** @param driverScopeScenario whether the driver comes from the scenario's archive */
	public void setDriverScopeScenario(boolean driverScopeScenario)
	{
		this.driverScopeScenario = driverScopeScenario;
	}

	/** @return the additional connection properties */
	public Map<String, String> getAdditionProperties()
	{
		return additionProperties;
	}

	/** @param additionProperties the additional connection properties */
	public void setAdditionProperties(Map<String, String> additionProperties)
	{
		this.additionProperties = additionProperties;
	}
}
