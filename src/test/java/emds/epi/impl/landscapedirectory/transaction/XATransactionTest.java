/*
 * Runs XA transactions over the two databases of XATestBase. It checks that commit after prepare
 * shows rows in both, that rollback shows none, and that commit is refused before prepare and both
 * actions after release. It also checks that a commit deferred to context end follows the
 * context's outcome, and that equal OrcXAID values hash alike.
 */
package emds.epi.impl.landscapedirectory.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.impl.context.RuntimeContext;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javax.transaction.xa.Xid;

import org.junit.Test;

public class XATransactionTest extends XATestBase
{
	private void assertRows(int v, int rows) throws Exception
	{
		assertEquals(rows, count(0, v));
		assertEquals(rows, count(1, v));
	}

	/**
	 * Commit or rollback, chosen by the flag, must fail with the invalid-state message.
	 */
	private void assertRefused(XATransaction ta, boolean commit)
	{
		try
		{
			if (commit)
				ta.commitTransaction();
			else
				ta.rollbackTransaction();
			fail();
		}
		catch (EpiBaseException e)
		{
			assertEquals("The transaction is in an invalid state", e.getMessage());
		}
	}

	@Test
	public void commitShowsRowsOfBothDatabasesAndReleasesTheTransaction() throws Exception
	{
		XATransaction ta = begin(true, 0, 1);
		ta.prepareTransaction();
		ta.commitTransaction();
		assertRows(1, 1);
		// State 5 is the value the transaction reports once committed.
		assertEquals(5, ta.getTransactionState());
		assertEquals(null, tf.getTransaction(ta.getTransactionIdentifier()));
		assertRefused(ta, false);
	}

	@Test
	public void rollbackShowsNoRowsAndCommitNeedsPrepare() throws Exception
	{
		XATransaction ta = begin(true, 0, 2);
		// Commit without prepare is refused, and the transaction can still be rolled back.
		assertRefused(ta, true);
		ta.rollbackTransaction();
		assertRows(2, 0);
		// An unprepared rollback leaves nothing in doubt.
		assertEquals(0, count(0, -1));
	}

	@Test
	public void contextEndCommitsUnlessRolledBack() throws Exception
	{
		XATransaction ta = begin(true, 0, 3);
		ta.prepareTransaction();
		ta.commitTransactionOnContextEnd();
		RuntimeContext.obtainContext().commit();
		RuntimeContext.obtainContext().close();
		assertRows(3, 1);
		ta = begin(true, 0, 4);
		ta.prepareTransaction();
		ta.commitTransactionOnContextEnd();
		RuntimeContext.obtainContext().rollback();
		RuntimeContext.obtainContext().close();
		assertRows(4, 0);
		// The context rollback left the prepared branch in doubt; only the explicit rollback below
		// clears it.
		assertEquals(1, count(1, -1));
		ta.rollbackTransaction();
		assertEquals(0, count(1, -1));
		// unprepared at context end: the refused commit is logged
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		Handler handler = new StreamHandler(logged, new SimpleFormatter());
		// Catches what the runtime logger writes while the context closes; flush is needed because
		// StreamHandler buffers.
		Logger.getLogger("emds.epi.runtime").addHandler(handler);
		ta = begin(true, 0, 5);
		ta.commitTransactionOnContextEnd();
		RuntimeContext.obtainContext().close();
		Logger.getLogger("emds.epi.runtime").removeHandler(handler);
		handler.flush();
		assertTrue(logged.toString().contains("failed to commit XA transaction at context end"));
		ta.rollbackTransaction();
	}

	@Test
	public void equalIdsHashAlike()
	{
		// The set finds an equal but separate instance only if hashCode agrees with equals.
		assertTrue(new HashSet<Xid>(Arrays.asList(new OrcXAID("t", "b", 1))).contains(new OrcXAID("t", "b", 1)));
	}
}
