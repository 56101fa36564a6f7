/*
 * Checks that ProxyServerValidator reports name, host and port in this order, and accepts a filled
 * entry.
 */
package emds.epi.impl.landscapedirectory.proxy;

import static emds.epi.impl.validation.ValidationTestHelper.messages;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.ProxyServerData;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ProxyServerValidatorTest
{
	@Test
	public void reportsEachBrokenRule()
	{
		ProxyServerData e = new ProxyServerData("s", 1L);
		// Port -1 counts as not properly set.
		e.setPort(-1);
		assertEquals(Arrays.asList("Name attribute not set", "Host attribute not set", "Port attribute not properly set"),
				messages(new ProxyServerValidator(), e));
		e.setName("p");
		e.setHost("localhost");
		e.setPort(3128);
		assertEquals(Collections.emptyList(), messages(new ProxyServerValidator(), e));
	}
}
