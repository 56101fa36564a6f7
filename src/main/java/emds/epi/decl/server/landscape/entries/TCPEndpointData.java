package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;
import emds.util.ssl.SecurityProtocol;

/**
 * Settings of a TCP/IP endpoint (server side): port, connection limits and transport security.
 */
public class TCPEndpointData extends EnvironmentEntry
{
	private static final long serialVersionUID = 1L;

	private int port;
	private int connection;
	private int connectionTimeout;
	private int idleTimeout;
	private SecurityProtocol protocol = SecurityProtocol.TCP;
	private boolean authenticated;
	private NamedReference<Credential> trustedSigner;
	private boolean sendAcceptedIssuers;

	/**
	 * @param processScenarioID the ID of the scenario owning the entry
	 * @param id the ID of the entry
	 */
	public TCPEndpointData(String processScenarioID, long id)
	{
		super(processScenarioID, id);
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

	/** @return the number of simultaneous connections */
	public int getConnection()
	{
		return connection;
	}

	/** @param connection the number of simultaneous connections */
	public void setConnection(int connection)
	{
		this.connection = connection;
	}

	/** @return the connect timeout in seconds, 0 = infinite */
	public int getConnectionTimeout()
	{
		return connectionTimeout;
	}

	/** @param connectionTimeout the connect timeout in seconds, 0 = infinite */
	public void setConnectionTimeout(int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	/** @return the maximum idle time in seconds, 0 = infinite */
	public int getIdleTimeout()
	{
		return idleTimeout;
	}

	/** @param idleTimeout the maximum idle time in seconds, 0 = infinite */
	public void setIdleTimeout(int idleTimeout)
	{
		this.idleTimeout = idleTimeout;
	}

	/** @return the transport protocol */
	public SecurityProtocol getProtocol()
	{
		return protocol;
	}

	/** @param protocol the transport protocol */
	public void setProtocol(SecurityProtocol protocol)
	{
		this.protocol = protocol;
	}

	/** @return whether clients must authenticate */
	public boolean isAuthenticated()
	{
		return authenticated;
	}

	/** @param authenticated whether clients must authenticate */
	public void setAuthenticated(boolean authenticated)
	{
		this.authenticated = authenticated;
	}

	/** @return the trusted signer of client certificates, or null */
	public NamedReference<Credential> getTrustedSigner()
	{
		return trustedSigner;
	}

	/** @param trustedSigner the trusted signer of client certificates */
	public void setTrustedSigner(NamedReference<Credential> trustedSigner)
	{
		this.trustedSigner = trustedSigner;
	}

	/** @return whether the accepted issuers are sent to clients */
	public boolean isSendAcceptedIssuers()
	{
		return sendAcceptedIssuers;
	}

	/** @param sendAcceptedIssuers whether the accepted issuers are sent to clients */
	public void setSendAcceptedIssuers(boolean sendAcceptedIssuers)
	{
		this.sendAcceptedIssuers = sendAcceptedIssuers;
	}
}
