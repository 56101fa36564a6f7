package emds.epi.impl.landscapedirectory.file;

import static emds.epi.impl.validation.ValidationHelperTest.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.impl.landscapedirectory.SMBOrchestraFile;

import java.io.IOException;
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
		assertEquals(Arrays.asList("Name attribute not set", "File path not set"),
				messages(new FileValidator(), e));
		e.setName("f");
		e.setFilepath("//server");
		assertEquals(Collections.emptyList(), messages(new FileValidator(), e));
		e.setProtocoll("SMB");
		try
		{
			SMBOrchestraFile.validate(e.getFilepath());
			fail();
		}
		catch (IOException x)
		{
			assertEquals(Arrays.asList(x.getMessage()), messages(new FileValidator(), e));
		}
		e.setFilepath("//server/share/dir");
		assertEquals(Collections.emptyList(), messages(new FileValidator(), e));
	}
}
