package emds.epi.decl.modell;

import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.modell.security.CredentialType;

import java.util.List;

/**
 * Read access to a process scenario.
 */
public interface ProcessScenarioReader
{
	/**
	 * @param type the credential type
	 * @return the scenario's credentials of that type
	 */
	List<Credential> getCredentials(CredentialType type);
}
