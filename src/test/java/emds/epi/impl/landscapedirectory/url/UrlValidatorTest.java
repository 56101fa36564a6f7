/*
 * Checks that the URL validator reports one error per missing attribute, name before URL, and none
 * once both are set, validating through the shared helper as the host does.
 */
package emds.epi.impl.landscapedirectory.url;

import static emds.epi.impl.validation.ValidationTestHelper.messages;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.URLData;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class UrlValidatorTest
{
	@Test
	public void reportsEachBrokenRule() throws Exception
	{
		URLData e = new URLData("s", 1L);
		assertEquals(Arrays.asList("Name attribute not set", "URL attribute not set"), messages(new UrlValidator(), e));
		e.setName("u");
		e.setUrl(new URL("http://localhost/"));
		assertEquals(Collections.emptyList(), messages(new UrlValidator(), e));
	}
}
