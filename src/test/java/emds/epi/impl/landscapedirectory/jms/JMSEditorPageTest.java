/*
 * Checks that the JMS editor page writes driver, broker, user, password, destination and the
 * additional property table into the entry, returns them in the entry from leave, and shows the
 * text fields again on a new page.
 */
package emds.epi.impl.landscapedirectory.jms;

import static emds.epi.graph.dialogs.EditorPages.j;
import static org.junit.Assert.assertEquals;

import emds.epi.graph.dialogs.EditorPages;
import emds.util.swing.JPropertyTable;

import org.junit.Test;

public class JMSEditorPageTest
{
	@Test
	public void fieldsToEntryAndBack() throws Exception
	{
		JMSConfiguration e = new JMSConfiguration("scn", 10L);
		EditorPages f = new EditorPages(new JMSEditor(), e);
		// set takes alternating field names and values.
		f.set("driver", "D", "broker", "B", "user", "u", "password", "p", "destination", "q");
		// Writes key "a" into row 0, column 0 of the property table; with no value it arrives as
		// {a=}.
		f.at("additionall_properties", JPropertyTable.class).setValueAt("a", 0, 0);
		JMSConfiguration n = f.leave();
		assertEquals("D B u p q D p q {a=}", j(e.getDriverClass(), e.getBrokerUrl(), e.getUserName(), e.getPassword(), e.getDestination(),
				n.getDriverClass(), n.getPassword(), n.getDestination(), n.getAdditionProperties()));
		f = new EditorPages(new JMSEditor(), e);
		assertEquals("D B u p q", f.text("driver", "broker", "user", "password", "destination"));
	}
}
