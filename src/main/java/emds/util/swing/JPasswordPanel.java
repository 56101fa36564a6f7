package emds.util.swing;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * A password input that hides what is typed.
 */
public class JPasswordPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JPasswordField field = new JPasswordField(20);

	/**
	 * Creates the panel.
	 */
	public JPasswordPanel()
	{
		super(new BorderLayout());
		add(field, BorderLayout.CENTER);
	}

	/**
	 * @return the password typed
	 */
	public String getPassword()
	{
		return new String(field.getPassword());
	}

	/**
	 * @param password
	 *            the password to show, null for none
	 */
	public void setPassword(String password)
	{
		field.setText(password);
	}
}
