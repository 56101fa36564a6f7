package emds.epi.decl.modell.security;

/**
 * What a credential is used for.
 */
public enum CredentialType
{
	/** a server or signer the client trusts */
	TRUSTED_SERVER,
	/** a technical login of the client */
	TECHNICAL_LOGIN
}
