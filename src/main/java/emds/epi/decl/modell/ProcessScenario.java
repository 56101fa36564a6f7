package emds.epi.decl.modell;

import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.modell.security.CredentialType;

import java.util.ArrayList;
import java.util.List;

/**
 * A process scenario and the credentials it defines.
 */
public class ProcessScenario implements ProcessScenarioReader
{
	private final String id;
	private final List<Credential> credentials = new ArrayList<Credential>();

	/**
	 * @param id the scenario ID
	 */
	public ProcessScenario(String id)
	{
		this.id = id;
	}

	/**
	 * @return the scenario ID
	 */
	public String getID()
	{
		return id;
	}

	/**
	 * @param credential a credential of this scenario
	 */
	public void addCredential(Credential credential)
	{
		credentials.add(credential);
	}

	/** {@inheritDoc} */
	public List<Credential> getCredentials(CredentialType type)
	{
		List<Credential> result = new ArrayList<Credential>();
		for (Credential credential : credentials)
		{
			if (credential.getCredentialType() == type)
				result.add(credential);
		}
		return result;
	}
}
