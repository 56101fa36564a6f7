package emds.epi.decl.modell.security;

/**
 * Kind of authentication data read from a credential.
 */
public enum AuthenticationType
{
	/** user name and password */
	PASSWORD,
	/** an X.509 certificate */
	CERTIFICATE,
	/** a private key with its certificate chain */
	PRIVATE_KEY
}
