/*
 * Checks that the endpoint and connection validators report each missing required attribute of a
 * new entry in a fixed order, and report nothing once name, port and connection count or host are
 * set.
 */
package emds.epi.impl.landscapedirectory.tcp;

import static emds.epi.impl.validation.ValidationTestHelper.messages;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.TCPData;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TCPValidatorTest
{
	@Test
	public void endpointAndConnectionReportEachBrokenRule()
	{
		TCPEndpointData e = new TCPEndpointData("s", 1L);
		assertEquals(Arrays.asList("Name attribute not set", "Connection attribute not properly set",
				"Port attribute not properly set"), messages(new TCPEndpointValidator(), e));
		e.setName("e");
		e.setConnection(1);
		e.setPort(4000);
		assertEquals(Collections.emptyList(), messages(new TCPEndpointValidator(), e));

		TCPData t = new TCPData("s", 2L);
		assertEquals(Arrays.asList("Name attribute not set", "Host attribute not set", "Port attribute not properly set"),
				messages(new TCPIPValidator(), t));
		t.setName("t");
		t.setHost("localhost");
		t.setPort(4000);
		assertEquals(Collections.emptyList(), messages(new TCPIPValidator(), t));
	}
}
