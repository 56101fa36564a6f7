package emds.util.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A directory path: a text field and a button that picks the directory in a file chooser.
 */
public class JDirectoryPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JTextField field = new JTextField(20);

	/**
	 * Creates the panel.
	 */
	public JDirectoryPanel()
	{
		super(new BorderLayout(4, 0));
		JButton browse = new JButton("...");
		browse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser chooser = new JFileChooser(field.getText());
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(JDirectoryPanel.this) == JFileChooser.APPROVE_OPTION)
				{
					field.setText(chooser.getSelectedFile().getPath());
				}
			}
		});
		add(field, BorderLayout.CENTER);
		add(browse, BorderLayout.EAST);
	}

	/**
	 * @return the path in the field
	 */
	public String getDirectory()
	{
		return field.getText();
	}

	/**
	 * @param directory
	 *            the path to show
	 */
	public void setDirectory(String directory)
	{
		field.setText(directory);
	}
}
