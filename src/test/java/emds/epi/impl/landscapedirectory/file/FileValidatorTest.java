/*
 * Checks that FileValidator reports each missing field in a fixed order and checks the
 * //server/share/path form only when the protocol is SMB.
 */
package emds.epi.impl.landscapedirectory.file;

import static emds.epi.impl.validation.ValidationTestHelper.messages;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class FileValidatorTest
{
	@Test
	public void reportsEachBrokenRuleSMBFormOnlyForSMB()
	{
		FileEnvironmentEntry e = new FileEnvironmentEntry("s", 1L);
		e.setProtocoll("LOCAL");
		// An entry with neither name nor path yields both messages, name first.
		assertEquals(Arrays.asList("Name attribute not set", "File path not set"),
				messages(new FileValidator(), e));
		e.setName("f");
		e.setFilepath("//server");
		// Under LOCAL the share-less "//server" passes, because the SMB form is not checked.
		assertEquals(Collections.emptyList(), messages(new FileValidator(), e));
		e.setProtocoll("SMB");
		// Under SMB the same path fails: a share part is required after the server.
		assertEquals(Arrays.asList("Invalid SMB path '//server': expected //server/share/path"), messages(new FileValidator(), e));
		e.setFilepath("//server/share/dir");
		assertEquals(Collections.emptyList(), messages(new FileValidator(), e));
	}
}
