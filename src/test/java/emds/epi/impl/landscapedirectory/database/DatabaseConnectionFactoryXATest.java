/*
 * Tests the XA database connection factory inside transactions set up through XATestBase: how
 * named connections relate within one transaction, how pool size and idle time decide whether an
 * H2 session is reused, and how testEntry behaves with a good and a bad password.
 */
package emds.epi.impl.landscapedirectory.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.process.TransactionSpec;
import emds.epi.decl.server.landscape.TransactionHandler;
import emds.epi.impl.landscapedirectory.transaction.XATestBase;
import emds.epi.impl.landscapedirectory.transaction.XATransaction;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class DatabaseConnectionFactoryXATest extends XATestBase
{
	/**
	 * A null name calls testEntry, an empty name asks for a connection outside container
	 * management, and any other name asks for a managed one; the call must throw with the given
	 * message.
	 */
	private static void assertFails(String message, DatabaseConnectionFactoryXA factory, String name) throws Exception
	{
		try
		{
			if (name == null)
				factory.testEntry();
			else
				factory.getConnection(name, !name.isEmpty());
			fail();
		}
		catch (EpiBaseException e)
		{
			assertEquals(message, e.getMessage());
		}
	}

	/** @return whether connection "s", taken in a transaction of its own, is on an H2 session used before */
	private boolean reused(DatabaseConnectionFactoryXA factory, boolean second) throws Exception
	{
		TransactionHandler ta = tf.startTransaction(new TransactionSpec("2PC", 0), true);
		tf.enterTransactionScope(ta.getTransactionIdentifier());
		((XATransaction) ta).beginTransaction();
		try
		{
			Statement s = factory.getConnection("s", true).createStatement();
			ResultSet r = s.executeQuery("SELECT @used");
			r.next();
			// An unset H2 user variable reads as NULL, so a value here means an earlier call
			// already ran on this session and set it to 1.
			boolean used = r.getObject(1) != null;
			s.execute("SET @used = 1");
			if (second)
				assertFails("Failed to acquire a connection", factory, "t");
			return used;
		}
		finally
		{
			((XATransaction) ta).rollbackTransaction();
		}
	}

	@Test
	public void connectionIsABranchOfTheActiveTransaction() throws Exception
	{
		XATransaction ta = begin(true, 0, 1);
		DatabaseConnectionFactoryXA factory = factory(0);
		// The same name yields the same connection even from a second factory(0), while another
		// name gets another one.
		assertSame(factory.getConnection("c", true), factory(0).getConnection("c", true));
		assertNotSame(factory.getConnection("c", true), factory.getConnection("d", true));
		assertFails("A resource that is not container managed may not be taken", factory, "");
		ta.rollbackTransaction();
		assertEquals(0, count(0, 1));
	}

	@Test
	public void poolSizeAndIdleTimeDecideReuse() throws Exception
	{
		DatabaseConnectionFactoryXA factory = factory(0);
		reused(factory, false);
		// With default settings, the second call does not get the session of the first.
		assertFalse(reused(factory, false));
		factory = factory(0, "emds.xapool.size", "1", "emds.xapool.idletime", "1");
		assertFalse(reused(factory, true));
		assertTrue(reused(factory, false));
		// The pause outlasts the idle time of 1, so the pooled session is dropped and the next
		// call gets a fresh one.
		Thread.sleep(1100);
		assertFalse(reused(factory, false));
		factory.releaseAll();
	}

	@Test
	public void testEntryConnectsOrFails() throws Exception
	{
		DatabaseConnectionFactoryXA factory = factory(1);
		factory.testEntry();
		factory.getEntry().storePassword("wrong");
		assertFails("Failed to connect to the database", factory, null);
	}
}
