/*
 * Builds a map of named credentials at configuration time and answers authentication lookups from
 * it. A credential element yields password data when it has a user attribute. Independently, it
 * yields keystore data when it has a keystore attribute, so one credential can carry both.
 * getAuthenticationData finds the credential by the reference's name and returns the part that
 * matches the requested type.
 */
package emds.epi.impl.services;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.AuthenticationType;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.modell.security.CredentialType;
import emds.epi.decl.modell.security.PasswordAuthentication;
import emds.epi.decl.server.baseservices.ConfigurableObject;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.security.SecurityService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * Credentials read from <code>&lt;credential name=".." type="TECHNICAL_LOGIN|TRUSTED_SERVER" user=".." password=".."
 * keystore="file" storepass=".." alias=".."/&gt;</code> children of its element. User and password give the password
 * data; a keystore alias gives a certificate (trusted certificate entry) or a key with its chain (key entry, whose
 * password is the store's).
 */
public class SecurityServiceImpl implements SecurityService, ConfigurableObject
{
	private final Map<String, Credential> credentials = new HashMap<String, Credential>();

	/**
	 * Reads the credentials.
	 */
	public void loadConfiguration(ConfigurationElement configurationElement) throws Exception
	{
		for (ConfigurationElement element : configurationElement.getChildren("credential"))
		{
			// CredentialType.valueOf throws for a missing or unknown type, which stops loading
			// this and every later credential; a repeated name replaces the earlier credential at
			// the put below.
			Credential credential = new Credential(element.getAttribute("name"), CredentialType.valueOf(element.getAttribute("type")));
			if (element.getAttribute("user") != null)
			{
				credential.setPasswordAuthentication(new PasswordAuthentication(element.getAttribute("user"), element.getAttribute("password")));
			}
			if (element.getAttribute("keystore") != null)
			{
				loadKeyStoreEntry(credential, element);
			}
			credentials.put(credential.getName(), credential);
		}
	}

	private void loadKeyStoreEntry(Credential credential, ConfigurationElement element) throws Exception
	{
		char[] storepass = element.getAttribute("storepass").toCharArray();
		String alias = element.getAttribute("alias");
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		// The stream is closed in finally even when load fails, e.g. on a wrong storepass.
		InputStream in = new FileInputStream(element.getAttribute("keystore"));
		try
		{
			store.load(in, storepass);
		}
		finally
		{
			in.close();
		}
		// A key entry gives the private key, read with the store password, and its chain copied
		// into an X509Certificate array; any other alias is read as a trusted certificate.
		if (store.isKeyEntry(alias))
		{
			Certificate[] chain = store.getCertificateChain(alias);
			X509Certificate[] x509Chain = new X509Certificate[chain.length];
			System.arraycopy(chain, 0, x509Chain, 0, chain.length);
			credential.setPrivateKey((PrivateKey) store.getKey(alias, storepass), x509Chain);
		}
		else
		{
			credential.setCertificate((X509Certificate) store.getCertificate(alias));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getAuthenticationData(AuthenticationType type, NamedReference<Credential> reference) throws EpiBaseException
	{
		// An unknown name throws instead of returning null, so callers such as the SMB factory
		// fail at once.
		Credential credential = credentials.get(reference.getName());
		if (credential == null)
		{
			throw new TechnicalException("Unknown credential: " + reference.getName(), false);
		}
		if (type == AuthenticationType.PASSWORD)
		{
			return credential.getPasswordAuthentication();
		}
		if (type == AuthenticationType.CERTIFICATE)
		{
			return credential.getCertificate();
		}
		// Any type other than PASSWORD and CERTIFICATE gets the key wrapped with its chain as a
		// KeyStore.PrivateKeyEntry, or null when no key was loaded.
		return credential.getPrivateKey() == null ? null : new KeyStore.PrivateKeyEntry(credential.getPrivateKey(), credential.getCertificateChain());
	}
}
