package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;
import emds.util.ssl.SecurityProtocol;

/**
 * Connection data of a TCP/IP server, plain or over TLS with its certificate checks.
 */
public class TCPData extends EnvironmentEntry
{
	private static final long serialVersionUID = 1L;

	private String host;
	private int port;
	private SecurityProtocol protocol = SecurityProtocol.TCP;
	private boolean authenticateUser;
	private NamedReference<Credential> userCredential;
	private NamedReference<Credential> trustedServer;
	private NamedReference<Credential> trustedSigner;
	private boolean checkCertChain;
	private boolean checkCiphers;
	private boolean checkValidity;
	private String ciphers;

	/**
	 * @param processScenarioID the ID of the scenario owning the entry
	 * @param id the ID of the entry
	 */
	public TCPData(String processScenarioID, long id)
	{
		super(processScenarioID, id);
	}

	/** @return whether the protocol is not plain TCP */
	public boolean isSecureConnection()
	{
		return protocol != SecurityProtocol.TCP;
	}

	/** @return host and port as "host:port" */
	public String getAddressInfo()
	{
		return host + ":" + port;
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

	/** @return whether the client authenticates itself */
	public boolean isAuthenticateUser()
	{
		return authenticateUser;
	}

	/** @param authenticateUser whether the client authenticates itself */
	public void setAuthenticateUser(boolean authenticateUser)
	{
		this.authenticateUser = authenticateUser;
	}

	/** @return the client credential, or null */
	public NamedReference<Credential> getUserCredential()
	{
		return userCredential;
	}

	/** @param userCredential the client credential */
	public void setUserCredentials(NamedReference<Credential> userCredential)
	{
		this.userCredential = userCredential;
	}

	/** @return the trusted server credential, or null */
	public NamedReference<Credential> getTrustedServer()
	{
		return trustedServer;
	}

	/** @param trustedServer the trusted server credential */
	public void setTrustedServer(NamedReference<Credential> trustedServer)
	{
		this.trustedServer = trustedServer;
	}

	/** @return the trusted signer credential, or null */
	public NamedReference<Credential> getTrustedSigner()
	{
		return trustedSigner;
	}

	/** @param trustedSigner the trusted signer credential */
	public void setTrustedSigner(NamedReference<Credential> trustedSigner)
	{
		this.trustedSigner = trustedSigner;
	}

	/** @return whether the server's certificate chain is checked */
	public boolean isCheckCertChain()
	{
		return checkCertChain;
	}

	/** @param checkCertChain whether the server's certificate chain is checked */
	public void setCheckCertChain(boolean checkCertChain)
	{
		this.checkCertChain = checkCertChain;
	}

	/** @return whether only the allowed cipher suites are used */
	public boolean isCheckCiphers()
	{
		return checkCiphers;
	}

	/** @param checkCiphers whether only the allowed cipher suites are used */
	public void setCheckCiphers(boolean checkCiphers)
	{
		this.checkCiphers = checkCiphers;
	}

	/** @return whether the validity of the server's certificates is checked */
	public boolean isCheckValidity()
	{
		return checkValidity;
	}

	/** @param checkValidity whether the validity of the server's certificates is checked */
	public void setCheckValidity(boolean checkValidity)
	{
		this.checkValidity = checkValidity;
	}

	/** @return the allowed cipher suites */
	public String getCiphers()
	{
		return ciphers;
	}

	/** @param ciphers the allowed cipher suites */
	public void setCiphers(String ciphers)
	{
		this.ciphers = ciphers;
	}
}
