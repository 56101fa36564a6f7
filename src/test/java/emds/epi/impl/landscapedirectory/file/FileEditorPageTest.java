/*
 * Checks that the file editor page writes the chosen protocol and path into the edited entry, also
 * returns them in the entry from leave, and shows them again both when the same page is
 * reactivated and when a new page is built on that entry.
 */
package emds.epi.impl.landscapedirectory.file;

import static emds.epi.graph.dialogs.EditorPages.j;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.graph.dialogs.EditorPages;

import org.junit.Test;

public class FileEditorPageTest
{
	@Test
	public void fieldsToEntryAndBack() throws Exception
	{
		FileEnvironmentEntry e = new FileEnvironmentEntry("scn", 8L);
		EditorPages f = new EditorPages(new FilePathPanelDescriptor(), e);
		// Index 1 of the protocol box is SMB, as the assertion below confirms.
		f.box("protocol").setSelectedIndex(1);
		f.set("path", "//s/share");
		FileEnvironmentEntry n = f.leave();
		assertEquals("//s/share SMB //s/share SMB", j(e.getFilepath(), e.getProtocoll(), n.getFilepath(), n.getProtocoll()));
		// shown a second time (the wizard's Back, then Next): the entry's path stays
		f.page.onActivate();
		assertEquals("//s/share", f.text("path"));
		// A new page built on the edited entry must select protocol index 1 again and show its
		// path.
		f = new EditorPages(new FilePathPanelDescriptor(), e);
		assertEquals("//s/share 1", j(f.text("path"), f.box("protocol").getSelectedIndex()));
	}
}
