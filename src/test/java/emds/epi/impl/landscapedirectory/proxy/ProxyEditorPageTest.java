/*
 * Checks the proxy editor page's port check, which reports through showError and returns false,
 * then that host, port, user, password and proxy type reach the entry, that the page is not
 * testable, and that a new page shows the values again.
 */
package emds.epi.impl.landscapedirectory.proxy;

import static emds.epi.graph.dialogs.EditorPages.j;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.ProxyServerData;
import emds.epi.graph.dialogs.EditorPages;

import org.junit.Test;

public class ProxyEditorPageTest
{
	@Test
	public void fieldsToEntryAndBackAndPortCheck() throws Exception
	{
		final StringBuilder errors = new StringBuilder();
		ProxyServerData e = new ProxyServerData("scn", 13L);
		EditorPages f = new EditorPages(new ProxyServerPanelDescriptor()
		{
			@Override
			public void showError(String message)
			{
				errors.append(message).append(';');
			}
		}, e);
		// An empty port is reported as an invalid integer and the check returns false.
		f.set("port", "");
		errors.append(f.page.checkInputFields()).append(';');
		// An empty user ends up as null in the entry, as the assertion below shows.
		f.set("host/ip", "h", "port", "8080", "user", "", "password", "p");
		errors.append(f.page.checkInputFields());
		assertEquals("Invalid integer value: ;false;true", errors.toString());
		// Index 1 of the type box is SOCKS.
		f.box("type").setSelectedIndex(1);
		ProxyServerData n = f.leave();
		assertEquals("h 8080 null p SOCKS 8080 null SOCKS false", j(e.getHost(), e.getPort(), e.getUser(), e.getPassword(), e.getProxyType(),
				n.getPort(), n.getUser(), n.getProxyType(), f.page.isTestable()));
		f = new EditorPages(new ProxyServerPanelDescriptor(), e);
		assertEquals("h 8080 p SOCKS", j(f.text("host/ip", "port", "password"), f.box("type").getSelectedItem()));
	}
}
