package emds.util.ssl;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.AuthenticationType;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.security.SecurityService;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Opens TLS client sockets: the server's chain must be trusted (trusted server credential and/or the
 * JVM's trust store) and pass every certificate check; a client certificate is presented when the user
 * credential holds a private key.
 */
public class OrchestraSSLSocketFactory
{
	private final SecurityProtocol protocol;
	private final NamedReference<Credential> user;
	private final NamedReference<Credential> trustedServer;
	private final List<CertificateCheck> checks;
	private final String[] ciphers;
	private final boolean useTruststore;

	/**
	 * @param protocol the TLS protocol of the SSLContext
	 * @param user credential whose private key and chain authenticate the client, or null
	 * @param trustedServer credential whose certificate is, or signed, the server's certificate, or null
	 * @param checks checks the server's chain must pass, in order
	 * @param ciphers the cipher suites to enable, or null for the provider's defaults
	 * @param useTruststore whether the JVM's default trust managers may also accept the server
	 */
	public OrchestraSSLSocketFactory(SecurityProtocol protocol, NamedReference<Credential> user, NamedReference<Credential> trustedServer,
			List<CertificateCheck> checks, String[] ciphers, boolean useTruststore)
	{
		this.protocol = protocol;
		this.user = user;
		this.trustedServer = trustedServer;
		this.checks = checks;
		this.ciphers = ciphers;
		this.useTruststore = useTruststore;
	}

	/**
	 * Connects to host:port and completes the handshake. Without a trusted server and trust store, any
	 * server chain is accepted subject to the checks.
	 *
	 * @return the connected socket, which the caller closes
	 * @throws IOException when connecting, the handshake, trust or a check fails (the socket is closed)
	 */
	public SSLSocket createSocket(String host, int port) throws IOException
	{
		SSLContext context;
		try
		{
			X509Certificate serverCert = trustedServer == null ? null : getCertificate(trustedServer);
			X509TrustManager defaults = null;
			if (useTruststore)
			{
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers())
				{
					if (tm instanceof X509TrustManager)
					{
						defaults = (X509TrustManager) tm;
					}
				}
			}
			context = SSLContext.getInstance(protocol.getProtocolName());
			context.init(createKeyManagers(), new TrustManager[] { new CheckingTrustManager(serverCert, defaults) }, null);
		}
		catch (GeneralSecurityException e)
		{
			throw new SSLException("Cannot set up " + protocol + " for " + host + ":" + port + ": " + e.getMessage(), e);
		}
		SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
		try
		{
			if (ciphers != null)
			{
				socket.setEnabledCipherSuites(ciphers);
			}
			socket.startHandshake();
			return socket;
		}
		catch (IOException e)
		{
			socket.close();
			throw e;
		}
		catch (IllegalArgumentException e)
		{
			socket.close();
			throw new SSLException("Cipher suites " + Arrays.toString(ciphers) + " cannot be enabled: " + e.getMessage(), e);
		}
	}

	private KeyManager[] createKeyManagers() throws GeneralSecurityException, IOException
	{
		if (user == null)
		{
			return null;
		}
		KeyStore.PrivateKeyEntry key;
		try
		{
			key = (KeyStore.PrivateKeyEntry) getService().getAuthenticationData(AuthenticationType.PRIVATE_KEY, user);
		}
		catch (EpiBaseException e)
		{
			throw new SSLException("Cannot read the private key of credential " + user.getName() + ": " + e.getMessage(), e);
		}
		if (key == null)
		{
			return null;
		}
		char[] password = "client".toCharArray();
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		store.load(null, null);
		store.setEntry("client", key, new KeyStore.PasswordProtection(password));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		return kmf.getKeyManagers();
	}

	private static SecurityService getService()
	{
		return (SecurityService) ServiceRegistry.getServiceInstance("SecurityService", SecurityService.class);
	}

	/**
	 * Returns the certificate of a credential through the SecurityService.
	 *
	 * @throws CertificateException when the credential is unknown or holds no certificate
	 */
	static X509Certificate getCertificate(NamedReference<Credential> credential) throws CertificateException
	{
		X509Certificate cert;
		try
		{
			cert = (X509Certificate) getService().getAuthenticationData(AuthenticationType.CERTIFICATE, credential);
		}
		catch (EpiBaseException e)
		{
			throw new CertificateException("Cannot read the certificate of credential " + credential.getName() + ": " + e.getMessage(), e);
		}
		if (cert == null)
		{
			throw new CertificateException("Credential " + credential.getName() + " holds no certificate");
		}
		return cert;
	}

	/**
	 * Accepts a server chain that is trusted and passes every check.
	 */
	private class CheckingTrustManager implements X509TrustManager
	{
		private final X509Certificate serverCert;
		private final X509TrustManager defaults;
		private final X509Certificate[] trusted;

		CheckingTrustManager(X509Certificate serverCert, X509TrustManager defaults)
		{
			this.serverCert = serverCert;
			this.defaults = defaults;
			List<X509Certificate> all = new ArrayList<X509Certificate>();
			if (serverCert != null)
			{
				all.add(serverCert);
			}
			if (defaults != null)
			{
				all.addAll(Arrays.asList(defaults.getAcceptedIssuers()));
			}
			trusted = all.toArray(new X509Certificate[all.size()]);
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			throw new CertificateException("This trust manager only checks servers");
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			X509Certificate leaf = chain[0];
			boolean accepted = serverCert == null && defaults == null;
			if (serverCert != null)
			{
				accepted = leaf.equals(serverCert) || CertificateChainCheck.signedBy(leaf, serverCert);
			}
			CertificateException refusal = null;
			if (!accepted && defaults != null)
			{
				try
				{
					defaults.checkServerTrusted(chain, authType);
					accepted = true;
				}
				catch (CertificateException e)
				{
					refusal = e;
				}
			}
			if (!accepted)
			{
				throw new CertificateException("Server certificate " + leaf.getSubjectX500Principal() + " is not trusted"
						+ (serverCert == null ? "" : ": it is neither the certificate of trusted server " + trustedServer.getName() + " nor signed by it")
						+ (refusal == null ? "" : "; trust store: " + refusal.getMessage()), refusal);
			}
			for (CertificateCheck check : checks)
			{
				try
				{
					check.check(chain, trusted);
				}
				catch (CertificateException e)
				{
					throw new CertificateException(check.getClass().getSimpleName() + " failed: " + e.getMessage(), e);
				}
			}
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return trusted.clone();
		}
	}
}
