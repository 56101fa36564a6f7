package emds.epi.decl.server.security;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.AuthenticationType;
import emds.epi.decl.modell.security.Credential;

/**
 * Gives the authentication data of the server's credentials.
 */
public interface SecurityService
{
	/**
	 * @param type PASSWORD for the PasswordAuthentication, CERTIFICATE for the X509Certificate,
	 *        PRIVATE_KEY for a java.security.KeyStore.PrivateKeyEntry (key and chain)
	 * @param credential the credential
	 * @return the data, or null when the credential has none of that type
	 * @throws EpiBaseException if no credential of that name is known
	 */
	Object getAuthenticationData(AuthenticationType type, NamedReference<Credential> credential) throws EpiBaseException;
}
