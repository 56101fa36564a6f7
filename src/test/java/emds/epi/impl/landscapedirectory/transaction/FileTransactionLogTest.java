/*
 * Checks the file log of XATestBase: a file named id.talog per transaction with one
 * comma-separated line per entry (id, action, mode, info), the resources logged per branch, and
 * removal on commit. It also checks how the runtime context settles a written commit advice.
 */
package emds.epi.impl.landscapedirectory.transaction;

import static org.junit.Assert.assertEquals;

import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.landscapedirectory.database.OrcSQLXAAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FileTransactionLogTest extends XATestBase
{
	@Test
	public void logHoldsEntriesAndResourcesUntilReleased() throws Exception
	{
		XATransaction ta = begin(false, 0, 1);
		String id = ta.getTransactionIdentifier();
		List<String> lines = Files.readAllLines(new File(logDir, id + ".talog").toPath());
		assertEquals(Arrays.asList(id + ",LOG.CREATED,0,AUTOABORT.OFF", id + ",BEGIN,0,null"), lines.subList(0, 2));
		assertEquals(6, lines.size());
		List<TransactionLogResource> resources = log.getLogResources(id);
		assertEquals(2, resources.size());
		for (int i = 0; i < 2; i++)
		{
			assertEquals(id + ",STARTBRANCH,2," + resources.get(i).getResid(), lines.get(3 + 2 * i));
			assertEquals("BRANCH", resources.get(i).getTyp());
			assertEquals(OrcSQLXAAdapter.class, resources.get(i).getResource().getClass());
		}
		log.markForRecovery();
		assertEquals(Arrays.asList(id), log.getTransactionForRecovery());
		assertEquals("STARTBRANCH", log.getLogEntries(id).get(5).getAction());
		ta.prepareTransaction();
		ta.commitTransaction();
		// A commit deletes the log file, and entries of the released id read as null.
		assertEquals(0, new File(logDir).list().length);
		assertEquals(null, log.getLogEntries(id));
	}

	@Test
	public void commitAdviceIsSettledByTheContext() throws Exception
	{
		// Closing the context alone leaves the advice at mode 2, and a rollback first turns it
		// into mode 3.
		for (String id : new String[] {"closed", "rolledBack"})
		{
			log.writeCommitAdvise(id);
			if (id.equals("rolledBack"))
				RuntimeContext.obtainContext().rollback();
			RuntimeContext.obtainContext().close();
			List<TransactionLogEntry> entries = log.getLogEntries(id);
			assertEquals(2, entries.size());
			assertEquals("ADVISE", entries.get(1).getAction());
			assertEquals(id.equals("closed") ? 2 : 3, entries.get(1).getMode());
		}
	}
}
