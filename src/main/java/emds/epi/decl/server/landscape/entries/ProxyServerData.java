package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.modell.EnvironmentEntry;

/**
 * Connection data of a proxy server.
 */
public class ProxyServerData extends EnvironmentEntry
{
	private static final long serialVersionUID = 1L;

	private String host;
	private int port;
	private String proxyType;
	private String user;
	private String password;

	/**
	 * @param processScenarioID the ID of the scenario owning the entry
	 * @param id the ID of the entry
	 */
	public ProxyServerData(String processScenarioID, long id)
	{
		super(processScenarioID, id);
	}

	/** @return the host */
	public String getHost()
	{
		return host;
	}

	/** @param host the host */
	public void setHost(String host)
	{
		this.host = host;
	}

	/** @return the port */
	public int getPort()
	{
		return port;
	}

	/** @param port the port */
	public void setPort(int port)
	{
		this.port = port;
	}

	/** @return the proxy type ("HTTP", "SOCKS") */
	public String getProxyType()
	{
		return proxyType;
	}

	/** @param proxyType the proxy type ("HTTP", "SOCKS") */
	public void setProxyType(String proxyType)
	{
		this.proxyType = proxyType;
	}

	/** @return the proxy user, or null */
	public String getUser()
	{
		return user;
	}

	/** @param user the proxy user */
	public void setUser(String user)
	{
		this.user = user;
	}

	/** @return the proxy password, or null */
	public String getPassword()
	{
		return password;
	}

	/** @param password the proxy password */
	public void setPassword(String password)
	{
		this.password = password;
	}
}
