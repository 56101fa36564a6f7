package emds.util.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.modell.security.CredentialType;
import emds.util.LocalizedStringRepository;
import emds.util.ssl.SecurityProtocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The client authentication of an endpoint: whether clients must authenticate, the signer their
 * certificates must be issued by and whether the accepted issuers are sent to them. The protocol
 * box is laid out by the owner; client authentication is enabled only for a secure protocol, and
 * its settings only while it is ticked.
 */
public class SimpleAuthenticationPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JComboBox<?> protocolBox;

	private final JCheckBox authenticateBox = new JCheckBox();

	private final JSecurityComboBox trustedSigner = new JSecurityComboBox(CredentialType.TRUSTED_SERVER);

	private final JCheckBox sendAcceptedIssuersBox = new JCheckBox();

	/**
	 * @param protocolBox
	 *            the choice of the security protocol, holding SecurityProtocol values
	 */
	public SimpleAuthenticationPanel(JComboBox<?> protocolBox)
	{
		this.protocolBox = protocolBox;
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, fill:pref:grow", ""), this);
		builder.append(LocalizedStringRepository.get("description.authenticate_client"), authenticateBox);
		builder.append(LocalizedStringRepository.get("description.trusted_signer"), trustedSigner);
		builder.append(LocalizedStringRepository.get("description.send_accepted_issuers"), sendAcceptedIssuersBox);
		protocolBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				updateState();
			}
		});
		authenticateBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateState();
			}
		});
		updateState();
	}

	/**
	 * Shows the given settings.
	 *
	 * @param scenario
	 *            the scenario whose trusted server credentials can be the signer
	 * @param protocol
	 *            the security protocol
	 * @param authenticated
	 *            whether clients must authenticate
	 * @param signer
	 *            the signer of client certificates, null for any
	 * @param sendAcceptedIssuers
	 *            whether the accepted issuers are sent to clients
	 */
	public void init(ProcessScenarioReader scenario, SecurityProtocol protocol, boolean authenticated, NamedReference<Credential> signer,
			boolean sendAcceptedIssuers)
	{
		protocolBox.setSelectedItem(protocol);
		authenticateBox.setSelected(authenticated);
		trustedSigner.initialize(scenario, LocalizedStringRepository.get("description.no_trustee"));
		trustedSigner.selectByReference(signer);
		sendAcceptedIssuersBox.setSelected(sendAcceptedIssuers);
		updateState();
	}

	private void updateState()
	{
		boolean secure = getProtocol() != SecurityProtocol.TCP;
		authenticateBox.setEnabled(secure);
		trustedSigner.setEnabled(secure && authenticateBox.isSelected());
		sendAcceptedIssuersBox.setEnabled(secure && authenticateBox.isSelected());
	}

	/**
	 * @return the selected security protocol
	 */
	public SecurityProtocol getProtocol()
	{
		return (SecurityProtocol) protocolBox.getSelectedItem();
	}

	/**
	 * @return whether clients must authenticate
	 */
	public boolean isAuthenticate()
	{
		return authenticateBox.isSelected();
	}

	/**
	 * @return the signer of client certificates, null for any
	 */
	public NamedReference<Credential> getTrustedSigner()
	{
		return trustedSigner.getSelectedReference();
	}

	/**
	 * @return whether the accepted issuers are sent to clients
	 */
	public boolean isSendAcceptedIssuers()
	{
		return sendAcceptedIssuersBox.isSelected();
	}
}
