/*
 * Checks the transaction factory: only the 2PC protocol is accepted, entering a scope selects the
 * active transaction, transactions past their lifetime are dropped with their log renamed to
 * .invalid, and shutdown stops its background thread.
 */
package emds.epi.impl.landscapedirectory.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.process.TransactionSpec;
import emds.epi.impl.serverstate.DeploymentManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class TransactionFactoryImplTest extends XATestBase
{
	/**
	 * Collects live threads whose class is a nested class named BackgroundThread.
	 */
	private static Set<Thread> backgroundThreads()
	{
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("$BackgroundThread"))
				threads.add(t);
		return threads;
	}

	@Test
	public void onlyTwoPhaseCommitIsStarted() throws Exception
	{
		try
		{
			tf.startTransaction(new TransactionSpec("1PC", 0), true);
			fail();
		}
		catch (EpiBaseException e)
		{
			assertEquals("The transaction protocol 1PC is not supported", e.getMessage());
		}
		String id = tf.startTransaction(new TransactionSpec("2PC", 0), true).getTransactionIdentifier();
		tf.enterTransactionScope(id);
		assertEquals(id, tf.getActiveTransaction().getTransactionIdentifier());
		tf.enterTransactionScope("unknown");
		// Entering an unknown id leaves no active transaction rather than keeping the previous
		// one.
		assertEquals(null, tf.getActiveTransaction());
	}

	@Test
	public void expiredTransactionIsDetachedAndMarkedForRecovery() throws Exception
	{
		// A timeout of 1 has run out after the 20 ms sleep, while the transaction with timeout 0
		// stays in place.
		String expired = begin(true, 1, 1).getTransactionIdentifier();
		String lasting = begin(true, 0, 2).getTransactionIdentifier();
		Thread.sleep(20);
		tf.checkTransactionLifeTime();
		assertEquals(null, tf.getTransaction(expired));
		assertTrue(new File(logDir, expired + ".invalid").exists());
		assertEquals(lasting, tf.getTransaction(lasting).getTransactionIdentifier());
		assertTrue(new File(logDir, lasting + ".talog").exists());
	}

	@Test
	public void shutdownStopsTheBackgroundThread() throws Exception
	{
		Set<Thread> running = backgroundThreads();
		tf.shutdown(new DeploymentManager());
		running.removeAll(backgroundThreads());
		// Exactly one background thread ended with the shutdown.
		assertEquals(1, running.size());
	}
}
