/*
 * Checks that the JNDI editor page writes its six text fields into the entry, returns them with
 * the JNDI name kept in the entry from leave, and shows them again on a new page.
 */
package emds.epi.impl.landscapedirectory.jndi;

import static emds.epi.graph.dialogs.EditorPages.j;
import static org.junit.Assert.assertEquals;

import emds.epi.graph.dialogs.EditorPages;

import org.junit.Test;

public class JNDIEditorPageTest
{
	@Test
	public void fieldsToEntryAndBack() throws Exception
	{
		String[] keys = { "context_factory", "service_url", "security_protocol", "authentication", "username", "password" };
		JNDIConfiguration e = new JNDIConfiguration("scn", 11L);
		// The JNDI name has no field on the page; the entry from leave keeps it.
		e.setJndiName("jn");
		EditorPages f = new EditorPages(new JNDIEditor(), e);
		for (String key : keys)
			f.set(key, key.substring(0, 2));
		JNDIConfiguration n = f.leave();
		assertEquals("co se se au us pa co pa jn", j(e.getInitialContextFactory(), e.getProviderUrl(), e.getSecurityProtocol(), e.getAuthentication(),
				e.getPrinipal(), e.getCredential(), n.getInitialContextFactory(), n.getCredential(), n.getJndiName()));
		assertEquals("co se se au us pa", new EditorPages(new JNDIEditor(), e).text(keys));
	}
}
