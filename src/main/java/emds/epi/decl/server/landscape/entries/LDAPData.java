package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;

/**
 * Connection data of an LDAP server.
 */
public class LDAPData extends EnvironmentEntry
{
	private static final long serialVersionUID = 1L;

	private String factory;
	private String host;
	private int port;
	private String securityProtocol;
	private String securityAuthentication;
	private NamedReference<Credential> trustee;

	/**
	 * @param processScenarioID the ID of the scenario owning the entry
	 * @param id the ID of the entry
	 */
	public LDAPData(String processScenarioID, long id)
	{
		super(processScenarioID, id);
	}

	/** @return the initial context factory class name */
	public String getFactory()
	{
		return factory;
	}

	/** @param factory the initial context factory class name */
	public void setFactory(String factory)
	{
		this.factory = factory;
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

	/** @return the security protocol ("ssl"), null for none */
	public String getSecurityProtocol()
	{
		return securityProtocol;
	}

	/** @param securityProtocol the security protocol ("ssl"), null for none */
	public void setSecurityProtocol(String securityProtocol)
	{
		this.securityProtocol = securityProtocol;
	}

	/** @return the authentication mechanism ("simple", "GSSAPI") */
	public String getSecurityAuthentication()
	{
		return securityAuthentication;
	}

	/** @param securityAuthentication the authentication mechanism */
	public void setSecurityAuthentication(String securityAuthentication)
	{
		this.securityAuthentication = securityAuthentication;
	}

	/** @return the trusted server credential, or null */
	public NamedReference<Credential> getTrustee()
	{
		return trustee;
	}

	/** @param trustee the trusted server credential */
	public void setTrustee(NamedReference<Credential> trustee)
	{
		this.trustee = trustee;
	}
}
