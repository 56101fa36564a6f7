/*
 * Checks the LDAP editor page's input check for the factory class and port, which reports errors
 * through showError and returns false, then that the chosen security protocol, trusted server and
 * authentication are written into the entry and returned from leave.
 */
package emds.epi.impl.landscapedirectory.ldap;

import static emds.epi.graph.dialogs.EditorPages.j;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.LDAPData;
import emds.epi.graph.dialogs.EditorPages;

import org.junit.Test;

public class LDAPEditorPageTest
{
	@Test
	public void fieldsToEntryAndBackAndFactoryCheck() throws Exception
	{
		final StringBuilder errors = new StringBuilder();
		LDAPData e = new LDAPData("scn", 12L);
		// The override collects each shown error in errors, interleaved with the results of
		// checkInputFields.
		EditorPages f = new EditorPages(new LDAPPanelDescriptor()
		{
			@Override
			public void showError(String message)
			{
				errors.append(message).append(';');
			}
		}, e);
		f.set("factory_class", "no.such.Factory");
		errors.append(f.page.checkInputFields()).append(';');
		f.set("factory_class", "java.lang.String");
		errors.append(f.page.checkInputFields()).append(';');
		f.set("factory_class", "com.sun.jndi.ldap.LdapCtxFactory", "port", "");
		errors.append(f.page.checkInputFields()).append(';');
		f.set("port", "636");
		errors.append(f.page.checkInputFields()).append(';');
		// Trace: an unknown class shows its name, then false; String is no context factory, then
		// false; an empty port is an invalid integer, then false; port 636 gives true.
		assertEquals("no.such.Factory;false;class java.lang.String is no context factory;false;Invalid integer value: ;false;true;", errors.toString());
		f.box("security_protocol").setSelectedIndex(1);
		f.box("trusted_server").setSelectedIndex(2);
		f.box("security_authetication").setSelectedIndex(1);
		LDAPData n = f.leave();
		// Index 1 of the protocol box is ssl, index 2 of the trusted servers is srvB, index 1 of
		// the authentication is GSSAPI.
		assertEquals("636 ssl GSSAPI srvB 636 ssl srvB GSSAPI", j(e.getPort(), e.getSecurityProtocol(), e.getSecurityAuthentication(),
				e.getTrustee(), n.getPort(), n.getSecurityProtocol(), n.getTrustee(), n.getSecurityAuthentication()));
		f = new EditorPages(new LDAPPanelDescriptor(), e);
		assertEquals("636 1 srvB srvA srvB", j(f.text("port"), f.box("security_protocol").getSelectedIndex(), f.text("trusted_server")));
	}
}
