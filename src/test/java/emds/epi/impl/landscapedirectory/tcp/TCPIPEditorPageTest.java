/*
 * Drives the TCP connection and endpoint editor pages through EditorPages by setting fields,
 * picking combo box entries and clicking buttons. It then checks the values written to the entry,
 * to the object leave returns, and those a new page shows for the same entry. The endpoint test
 * also checks integer field validation, and the connection test checks which security widgets are
 * enabled.
 */
package emds.epi.impl.landscapedirectory.tcp;

import static emds.epi.graph.dialogs.EditorPages.j;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emds.epi.decl.server.landscape.entries.TCPData;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;
import emds.epi.graph.dialogs.EditorPages;
import emds.util.ssl.SecurityProtocol;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;

import org.junit.Test;

public class TCPIPEditorPageTest
{
	@Test
	public void endpointFieldsToEntryAndBackAndIntegerCheck() throws Exception
	{
		// Gathers each message passed to showError and each checkInputFields result, every one
		// followed by ';'.
		final StringBuilder errors = new StringBuilder();
		TCPEndpointData e = new TCPEndpointData("scn", 14L);
		EditorPages f = new EditorPages(new TCPIPEndpointsPanelDescriptor()
		{
			@Override
			public void showError(String message)
			{
				errors.append(message).append(';');
			}
		}, e);
		String[] keys = { "port", "simultaneous_connections", "connect_timeout_(second,_0_=_infinite)", "max_idle_time_(second,_0_=_infinite)",
				"trusted_signer" };
		// Only the first four keys are integer fields: each gets 8x, which must yield one error
		// and false, then a value with a leading space, which the expected 0 1 2 3 shows is
		// accepted.
		for (int i = 0; i < 4; i++)
		{
			f.set(keys[i], "8x");
			errors.append(f.page.checkInputFields()).append(';');
			f.set(keys[i], " " + i);
		}
		f.box("protocol").setSelectedIndex(1);
		f.at("authenticate_client", AbstractButton.class).doClick();
		f.box("trusted_signer").setSelectedIndex(2);
		TCPEndpointData n = f.leave();
		// Exactly four error/result pairs, one per integer field.
		assertTrue(errors.toString().matches("(Invalid integer value: 8x;false;){4}"));
		assertEquals("0 1 2 3 SSL true srvB srvB false", j(e.getPort(), e.getConnection(), e.getConnectionTimeout(), e.getIdleTimeout(), e.getProtocol(),
				e.isAuthenticated(), e.getTrustedSigner(), n.getTrustedSigner(), f.page.isTestable()));
		assertEquals("0 1 2 3 srvB srvA srvB", new EditorPages(new TCPIPEndpointsPanelDescriptor(), e).text(keys));
	}

	@Test
	public void tcpFieldsToEntryAndBackAndSecurityWidgets() throws Exception
	{
		TCPData e = new TCPData("scn", 15L);
		EditorPages f = new EditorPages(new TCPIPPanelDescriptor(), e);
		String states = enabled(f);
		f.box("protocol").setSelectedIndex(1);
		f.at("authenticate_user", AbstractButton.class).doClick();
		states += enabled(f);
		f.at("cipher_suites", AbstractButton.class).doClick();
		f.set("host/ip", "h", "port", "70", "cipher_suites", "C");
		f.box("user_credential").setSelectedIndex(2);
		f.box("trusted_server").setSelectedIndex(1);
		TCPData n = f.leave();
		assertEquals("h 70 SSL true login2 srvA C 70 login2 C", j(e.getHost(), e.getPort(), e.getProtocol(), e.isAuthenticateUser(), e.getUserCredential(),
				e.getTrustedServer(), e.getCiphers(), n.getPort(), n.getUserCredential(), n.getCiphers()));
		f = new EditorPages(new TCPIPPanelDescriptor(), e);
		// One five-digit block per enabled call: all widgets disabled at first, four enabled after
		// picking protocol 1 and ticking authenticate_user, and all five on a page opened for the
		// saved entry with ciphers set.
		assertEquals("00000 11110 11111 h login2 login1 login2 srvA srvA srvB", states + enabled(f) + f.text("host/ip", "user_credential", "trusted_server"));
	}

	/**
	 * Returns one digit per security widget in the order of the list, followed by a space.
	 */
	private static String enabled(EditorPages f)
	{
		String s = "";
		for (String k : "authenticate_user user_credential trusted_server trusted_signer cipher_suites".split(" "))
			s += (k.startsWith("ci") ? f.at(k, JTextArea.class) : f.at(k, JComponent.class)).isEnabled() ? 1 : 0;
		return s + " ";
	}
}
