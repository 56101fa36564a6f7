package emds.util.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.util.LocalizedStringRepository;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Lays out the connection security of a client: protocol, whether the user authenticates and the
 * user's credential. The owner of the widgets reads them and switches them on or off.
 */
public class SecurityProtocolPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param protocolBox
	 *            the choice of the security protocol
	 * @param authenticateBox
	 *            whether the user authenticates with a credential
	 * @param userCredentials
	 *            the user's credential
	 */
	public SecurityProtocolPanel(JComboBox<?> protocolBox, JCheckBox authenticateBox, JSecurityComboBox userCredentials)
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, fill:pref:grow", ""), this);
		builder.append(LocalizedStringRepository.get("description.protocol"), protocolBox);
		builder.append(LocalizedStringRepository.get("description.authenticate_user"), authenticateBox);
		builder.append(LocalizedStringRepository.get("description.user_credential"), userCredentials);
	}
}
