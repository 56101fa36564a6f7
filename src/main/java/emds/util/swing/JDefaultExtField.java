package emds.util.swing;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;

/**
 * A text field that shows a hint in grey while it is empty. The hint is never part of the text.
 */
public class JDefaultExtField extends JTextField
{
	private static final long serialVersionUID = 1L;

	private final String hint;

	/**
	 * Creates the field.
	 *
	 * @param columns
	 *            the width in columns
	 * @param hint
	 *            the text shown while the field is empty
	 */
	public JDefaultExtField(int columns, String hint)
	{
		super(columns);
		this.hint = hint;
		setToolTipText(hint);
	}

	/**
	 * Paints the field and, when it is empty, the hint.
	 *
	 * @param g
	 *            the graphics to paint on
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (hint != null && getDocument().getLength() == 0)
		{
			Insets insets = getInsets();
			FontMetrics metrics = g.getFontMetrics(getFont());
			g.setFont(getFont());
			g.setColor(getDisabledTextColor());
			g.drawString(hint, insets.left, (getHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
		}
	}
}
