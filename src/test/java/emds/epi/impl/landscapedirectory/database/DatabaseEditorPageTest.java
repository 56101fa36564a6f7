/*
 * Fills the database editor page, leaves it and checks the values on the original and the returned
 * entry, then reopens the page on the entry to check that the fields are read back.
 */
package emds.epi.impl.landscapedirectory.database;

import static emds.epi.graph.dialogs.EditorPages.j;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.DatabaseEnvironmentEntry;
import emds.epi.graph.dialogs.EditorPages;
import emds.util.swing.JPropertyTable;

import org.junit.Test;

public class DatabaseEditorPageTest
{
	@Test
	public void fieldsToEntryAndBack() throws Exception
	{
		DatabaseEnvironmentEntry e = new DatabaseEnvironmentEntry("scn", 7L);
		EditorPages f = new EditorPages(new DatabaseConnectionPanelDescriptor(), e);
		f.set("jdbc_driver", "D", "xa_driver", "X", "jdbc_url", "U", "database_user", "u", "database_password", "p");
		// Index 1 of the scope box stands for driver scope scenario, which is read back as true
		// below.
		f.box("jdbc_scope").setSelectedIndex(1);
		// Setting only the key cell of row 0 yields the property a with an empty value, shown as
		// {a=}.
		f.at("additionall_properties", JPropertyTable.class).setValueAt("a", 0, 0);
		DatabaseEnvironmentEntry n = f.leave();
		assertEquals("D U u p true {a=} D p true X {a=}", j(e.getJdbcdriver(), e.getJdbcurl(), e.getUser(), e.getPassword(), e.isDriverScopeScenario(),
				e.getAdditionProperties(), n.getJdbcdriver(), n.getPassword(), n.isDriverScopeScenario(), n.getXadriver(), n.getAdditionProperties()));
		f = new EditorPages(new DatabaseConnectionPanelDescriptor(), e);
		assertEquals("D U p 1", j(f.text("jdbc_driver", "jdbc_url", "database_password"), f.box("jdbc_scope").getSelectedIndex()));
	}
}
