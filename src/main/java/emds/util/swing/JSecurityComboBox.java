package emds.util.swing;

import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.modell.security.CredentialType;

import javax.swing.JComboBox;

/**
 * A choice among the scenario's credentials of one type, headed by a label meaning "none".
 */
public class JSecurityComboBox extends JComboBox<Object>
{
	private static final long serialVersionUID = 1L;

	private final CredentialType type;

	/**
	 * @param type
	 *            the type of the credentials listed
	 */
	public JSecurityComboBox(CredentialType type)
	{
		this.type = type;
	}

	/**
	 * Lists the empty label, then the scenario's credentials of this box's type.
	 *
	 * @param scenario
	 *            the scenario holding the credentials
	 * @param emptyLabel
	 *            the label that stands for no credential
	 */
	public void initialize(ProcessScenarioReader scenario, String emptyLabel)
	{
		removeAllItems();
		addItem(emptyLabel);
		for (Credential credential : scenario.getCredentials(type))
		{
			addItem(credential);
		}
	}

	/**
	 * Selects the credential of the reference, or the empty label when none is listed.
	 *
	 * @param reference
	 *            the credential to select, null for none
	 */
	public void selectByReference(NamedReference<Credential> reference)
	{
		for (int i = 1; i < getItemCount(); i++)
		{
			if (((Credential) getItemAt(i)).getReference().equals(reference))
			{
				setSelectedIndex(i);
				return;
			}
		}
		if (getItemCount() > 0)
		{
			setSelectedIndex(0);
		}
	}

	/**
	 * @return the reference of the selected credential, null when the empty label is selected
	 */
	public NamedReference<Credential> getSelectedReference()
	{
		Object item = getSelectedItem();
		return item instanceof Credential ? ((Credential) item).getReference() : null;
	}
}
