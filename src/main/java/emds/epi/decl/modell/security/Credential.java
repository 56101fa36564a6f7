package emds.epi.decl.modell.security;

import emds.epi.decl.modell.NamedReference;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A named credential of a scenario: password data and, for TLS, a trusted certificate or a
 * private key with its certificate chain.
 */
public class Credential implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final CredentialType credentialType;
	private PasswordAuthentication passwordAuthentication;
	private X509Certificate certificate;
	private PrivateKey privateKey;
	private X509Certificate[] certificateChain;

	/**
	 * @param name the name of the credential
	 * @param credentialType its type
	 */
	public Credential(String name, CredentialType credentialType)
	{
		this.name = name;
		this.credentialType = credentialType;
	}

	/**
	 * @return the name of the credential
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the type of the credential
	 */
	public CredentialType getCredentialType()
	{
		return credentialType;
	}

	/**
	 * @return a reference to this credential by name
	 */
	public NamedReference<Credential> getReference()
	{
		return new NamedReference<Credential>(name);
	}

	/**
	 * @return the password data or null
	 */
	public PasswordAuthentication getPasswordAuthentication()
	{
		return passwordAuthentication;
	}

	/**
	 * @param passwordAuthentication the password data
	 */
	public void setPasswordAuthentication(PasswordAuthentication passwordAuthentication)
	{
		this.passwordAuthentication = passwordAuthentication;
	}

	/**
	 * @return the trusted server or signer certificate, or null
	 */
	public X509Certificate getCertificate()
	{
		return certificate;
	}

	/**
	 * @param certificate the trusted server or signer certificate
	 */
	public void setCertificate(X509Certificate certificate)
	{
		this.certificate = certificate;
	}

	/**
	 * @return the private key or null
	 */
	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	/**
	 * @return the certificate chain of the private key, or null
	 */
	public X509Certificate[] getCertificateChain()
	{
		return certificateChain;
	}

	/**
	 * @param privateKey the private key
	 * @param certificateChain its certificate chain, the key's own certificate first
	 */
	public void setPrivateKey(PrivateKey privateKey, X509Certificate[] certificateChain)
	{
		this.privateKey = privateKey;
		this.certificateChain = certificateChain;
	}

	/**
	 * @return the name of the credential
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
