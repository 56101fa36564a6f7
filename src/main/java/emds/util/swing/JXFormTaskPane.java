package emds.util.swing;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A titled panel whose rows are labelled components laid out in a form.
 */
public class JXFormTaskPane extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final DefaultFormBuilder builder;

	/**
	 * Creates an empty panel.
	 */
	public JXFormTaskPane()
	{
		builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, fill:pref:grow", ""), this);
	}

	/**
	 * @param title
	 *            the title shown in the border
	 */
	public void setTitle(String title)
	{
		setBorder(BorderFactory.createTitledBorder(title));
	}

	/**
	 * Appends a row.
	 *
	 * @param label
	 *            the label of the row
	 * @param component
	 *            the component of the row
	 */
	public void appendComponent(String label, Component component)
	{
		builder.append(label, component);
	}
}
