package emds.util.swing;

import javax.swing.JComboBox;

/**
 * A combo box of labels; with two labels it edits a boolean: index 0 is false, index 1 is true.
 */
public class JStringComboBox extends JComboBox<String>
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param items
	 *            the labels
	 */
	public JStringComboBox(String[] items)
	{
		super(items);
	}

	/**
	 * @param value
	 *            selects index 1 when true, index 0 when false
	 */
	public void selectByBoolean(boolean value)
	{
		setSelectedIndex(value ? 1 : 0);
	}

	/**
	 * @return whether index 1 is selected
	 */
	public boolean getBooleanVal()
	{
		return getSelectedIndex() == 1;
	}
}
