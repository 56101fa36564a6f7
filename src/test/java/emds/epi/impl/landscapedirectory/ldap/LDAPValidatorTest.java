/*
 * Checks that LDAPValidator reports each missing or invalid field in a fixed order, and accepts
 * both "ssl" and an empty security protocol.
 */
package emds.epi.impl.landscapedirectory.ldap;

import static emds.epi.impl.validation.ValidationTestHelper.messages;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.LDAPData;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class LDAPValidatorTest
{
	@Test
	public void reportsEachBrokenRule()
	{
		LDAPData e = new LDAPData("s", 1L);
		// "tls" is not an accepted protocol value.
		e.setSecurityProtocol("tls");
		assertEquals(Arrays.asList("Name attribute not set", "host attribute not set", "Port attribute not properly set",
				"Invalid security protocol"), messages(new LDAPValidator(), e));
		e.setName("l");
		e.setHost("localhost");
		e.setPort(636);
		e.setSecurityProtocol("ssl");
		assertEquals(Collections.emptyList(), messages(new LDAPValidator(), e));
		// An empty security protocol passes as well.
		e.setSecurityProtocol("");
		assertEquals(Collections.emptyList(), messages(new LDAPValidator(), e));
	}
}
