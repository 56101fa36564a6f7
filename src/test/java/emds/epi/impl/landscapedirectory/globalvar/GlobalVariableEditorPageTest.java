/*
 * Checks that the global variable editor writes value and type index into the entry, keeps the
 * entry type name, marks the page as not testable, and shows both values again on a new page.
 */
package emds.epi.impl.landscapedirectory.globalvar;

import static emds.epi.graph.dialogs.EditorPages.j;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.GlobalVariable;
import emds.epi.graph.dialogs.EditorPages;

import org.junit.Test;

public class GlobalVariableEditorPageTest
{
	@Test
	public void fieldsToEntryAndBack() throws Exception
	{
		GlobalVariable e = new GlobalVariable("scn", 9L);
		e.setEntryTypeName("Var");
		EditorPages f = new EditorPages(new GlobalVariableEditor(), e);
		// Index 3 of the type list is Integer, as the second page below confirms.
		f.box("variable_type").setSelectedIndex(3);
		f.set("variable_value", "42");
		GlobalVariable n = f.leave();
		// The entry stores the type as its index (3); isTestable is false for this page.
		assertEquals("42 3 Var false", j(e.getValue(), e.getValueType(), n.getEntryTypeName(), f.page.isTestable()));
		f = new EditorPages(new GlobalVariableEditor(), e);
		assertEquals("42 Integer", j(f.text("variable_value"), f.box("variable_type").getSelectedItem()));
	}
}
