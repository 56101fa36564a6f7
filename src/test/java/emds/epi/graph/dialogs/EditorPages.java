/*
 * Test helper that opens an editor page on an environment entry and lets tests reach its widgets
 * through localization keys. The constructor initializes and activates the page, flattens its
 * component tree into one list and fails if any visible text still looks like an unresolved key.
 * The lookups at, box, text and set all search that list, so they see the widgets present when the
 * page was opened. leave deactivates the page and returns its entry, so it comes after the fields
 * are set.
 */
package emds.epi.graph.dialogs;

import static org.junit.Assert.assertFalse;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.modell.security.CredentialType;
import emds.util.LocalizedStringRepository;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/** Opens a page as the wizard does; finds a widget by its label's key less "description.". */
public class EditorPages
{
	public final EntryPanelDescriptor page;

	/**
	 * Every JComponent of the page in pre-order, so each label sits before the widgets that follow
	 * it in the tree.
	 */
	private final List<JComponent> all = new ArrayList<JComponent>();

	/** opens the page on the entry; credentials: trusted servers srvA, srvB, logins login1, login2 */
	public EditorPages(EntryPanelDescriptor page, EnvironmentEntry entry)
	{
		this.page = page;
		ProcessScenario scenario = new ProcessScenario("scn");
		for (String n : "srvA srvB login1 login2".split(" "))
			scenario.addCredential(new Credential(n, n.startsWith("s") ? CredentialType.TRUSTED_SERVER : CredentialType.TECHNICAL_LOGIN));
		page.init(null, entry, scenario);
		flat(page.getPanelComponent());
		page.onActivate();
		List<Object> texts = new ArrayList<Object>();
		texts.add(page.getTitle());
		texts.add(page.getTaskDescription());
		// Takes one visible text per component: label or button text, a combo box's first item, a
		// titled border's title, or else the tooltip; null turns into "null" in the check below
		// and passes.
		for (JComponent c : all)
			texts.add(c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText()
					: c instanceof JComboBox ? ((JComboBox<?>) c).getItemAt(0) : c.getBorder() instanceof TitledBorder
							? ((TitledBorder) c.getBorder()).getTitle() : c.getToolTipText());
		for (Object t : texts)
			assertFalse("" + t, ("" + t).matches("\\w+\\.\\S+"));
	}

	private void flat(Component c)
	{
		if (c instanceof JComponent)
			all.add((JComponent) c);
		for (Component k : ((Container) c).getComponents())
			flat(k);
	}

	public <T> T at(String key, Class<T> type)
	{
		String text = LocalizedStringRepository.get("description." + key);
		int i = all.size() - 1;
		// Walks back from the end, so the last label with the localized description text wins; if
		// no label matches, the index drops below zero and get throws. For [label, panel, field]
		// with type JTextComponent, i stops at 1 and the next loop moves it to 2.
		while (!(all.get(i - 1) instanceof JLabel && text.equals(((JLabel) all.get(i - 1)).getText())))
			i--;
		while (!type.isInstance(all.get(i)))
			i++;
		return type.cast(all.get(i));
	}

	public JComboBox<?> box(String key)
	{
		return at(key, JComboBox.class);
	}

	public String text(String... keys)
	{
		String s = "";
		for (String key : keys)
		{
			JComponent c = at(key, JComponent.class);
			// A combo box adds its selected item and then its items from index 1 on; any other key
			// adds the text of the first text component after its label.
			s += " " + (c instanceof JComboBox ? ((JComboBox<?>) c).getSelectedItem() : at(key, JTextComponent.class).getText());
			for (int i = 1; c instanceof JComboBox && i < ((JComboBox<?>) c).getItemCount(); i++)
				s += " " + ((JComboBox<?>) c).getItemAt(i);
		}
		return s.substring(1);
	}

	public void set(String... keyAndText)
	{
		for (int i = 0; i < keyAndText.length; i += 2)
			at(keyAndText[i], JTextComponent.class).setText(keyAndText[i + 1]);
	}

	public <T> T leave() throws Exception
	{
		page.onDeactivate();
		return (T) page.getEntry();
	}

	public static String j(Object... values)
	{
		String s = "";
		for (Object v : values)
			s += " " + (v instanceof NamedReference ? ((NamedReference<?>) v).getName() : v);
		return s.substring(1);
	}
}
