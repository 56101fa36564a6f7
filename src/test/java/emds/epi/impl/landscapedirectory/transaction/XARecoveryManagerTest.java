package emds.epi.impl.landscapedirectory.transaction;

import static org.junit.Assert.assertEquals;

import emds.epi.impl.serverstate.DeploymentManager;

import java.util.Arrays;

import org.junit.Test;

/** Transactions abandoned after each last global action (as by a process that died), then recovered. */
public class XARecoveryManagerTest extends XATestBase
{
	private static final String[] LAST = {"BEGIN", "PREPARE", "PREPARE", "COMMIT", "ROLLBACK", "ADVISE", "RELEASE"};

	/** @return the identifier of the transaction whose log recovery keeps (prepare with auto-abort off) */
	private String interruptedRun() throws Exception
	{
		String kept = null;
		for (int v = 0; v < LAST.length; v++)
		{
			XATransaction ta = begin(v < 2, 0, v);
			String id = ta.getTransactionIdentifier();
			if (v > 0)
				ta.prepareTransaction();
			if (v > 2)
				log.writeLogEntry(id, LAST[v], LAST[v].equals("ADVISE") ? 2 : 1, null);
			if (v == 2)
				kept = id;
		}
		return kept;
	}

	private void assertRecovered()
		throws Exception
	{
		for (int v = 0; v < LAST.length; v++)
			for (int db = 0; db < 2; db++)
				assertEquals(LAST[v], v == 3 || v == 5 ? 1 : 0, count(db, v));
		// left in doubt: prepared with auto-abort off, and the branches of a release
		assertEquals(2, count(0, -1));
		assertEquals(2, count(1, -1));
	}

	@Test
	public void factoryRecoversAtStartup() throws Exception
	{
		String kept = interruptedRun();
		tf.shutdown(new DeploymentManager());
		tf.startup(new DeploymentManager());
		for (int i = 0; i < 200 && log.getTransactionForRecovery().size() > 1; i++)
			Thread.sleep(50);
		assertEquals(Arrays.asList(kept), log.getTransactionForRecovery());
		assertRecovered();
	}

	@Test
	public void programRecoversMarkedLogs() throws Exception
	{
		String kept = interruptedRun();
		log.markForRecovery();
		XARecoveryManager.main(new String[] {logDir});
		assertEquals(Arrays.asList(kept), log.getTransactionForRecovery());
		assertRecovered();
	}
}
