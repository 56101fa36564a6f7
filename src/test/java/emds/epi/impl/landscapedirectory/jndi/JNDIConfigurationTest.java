/*
 * Checks JNDIValidator's messages for an empty and a filled JNDI configuration, then that the
 * property list round trip and copyState carry all seven fields, compared in the order values()
 * lists them.
 */
package emds.epi.impl.landscapedirectory.jndi;

import static emds.epi.impl.validation.ValidationTestHelper.messages;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.data.LandscapeEntryValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class JNDIConfigurationTest
{
	@Test
	public void validatorReportsEachBrokenRule()
	{
		JNDIConfiguration e = new JNDIConfiguration("s", 1L);
		// An empty configuration yields two messages, context factory first.
		assertEquals(Arrays.asList("Initial context factory not set", "Provider URL not set"),
				messages(new JNDIValidator(), e));
		e.setInitialContextFactory("com.sun.jndi.ldap.LdapCtxFactory");
		e.setProviderUrl("ldap://localhost:389");
		assertEquals(Collections.emptyList(), messages(new JNDIValidator(), e));
	}

	@Test
	public void propertiesAndCopyCarryEveryField() throws Exception
	{
		JNDIConfiguration c = new JNDIConfiguration("s", 1L);
		c.setName("n");
		c.setEntryTypeName("JNDI");
		c.setInitialContextFactory("f");
		c.setProviderUrl("u");
		c.setSecurityProtocol("sp");
		c.setAuthentication("a");
		c.setPrinipal("p");
		c.setCredential("c");
		c.setJndiName("j");
		// Address info is the provider URL alone.
		assertEquals("u", c.getAddressInfo());
		List<String> all = Arrays.asList("f", "u", "sp", "a", "p", "c", "j");

		List<LandscapeEntryValue> props = new ArrayList<LandscapeEntryValue>();
		c.intAddProperties(props);
		JNDIConfiguration t = new JNDIConfiguration("s", 2L);
		// Reads the properties back from index 0.
		t.intSetProperties(props, 0);
		assertEquals(all, values(t));

		t = new JNDIConfiguration("s", 3L);
		c.copyState(t);
		assertEquals(all, values(t));
		// copyState also carries the name and the entry type name.
		assertEquals(Arrays.asList("n", "JNDI"), Arrays.asList(t.getName(), t.getEntryTypeName()));
	}

	private static List<String> values(JNDIConfiguration c)
	{
		return Arrays.asList(c.getInitialContextFactory(), c.getProviderUrl(), c.getSecurityProtocol(),
				c.getAuthentication(), c.getPrinipal(), c.getCredential(), c.getJndiName());
	}
}
