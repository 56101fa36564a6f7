/*
 * Each test gets fresh in-memory H2 databases: a runtime one loaded with the transaction log
 * schema and a data one with table t. The test server is configured with the runtime database and
 * with DatabaseTransactionLog as the factory's log, and begin opens a 2PC XA transaction whose one
 * branch inserts a value into t. A second log instance reads what the factory writes, and entries
 * renders it as compact tokens for comparison.
 */
package emds.epi.impl.landscapedirectory.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.process.TransactionSpec;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.TransactionFactory;
import emds.epi.decl.server.landscape.XAAdapter;
import emds.epi.decl.server.landscape.entries.DatabaseEnvironmentEntry;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.landscapedirectory.database.DatabaseConnectionFactoryXA;
import emds.epi.impl.services.ServiceStarter;
import emds.epi.impl.services.TestServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The database transaction log on an H2 runtime database, written by XA transactions on an H2 database. */
public class DatabaseTransactionLogTest
{
	/**
	 * nanoTime makes the names unique per test, so no in-memory database carries over between
	 * tests.
	 */
	private final String rt = "jdbc:h2:mem:talog" + System.nanoTime(), data = rt + "data";
	/**
	 * Held open for the whole test, since an H2 in-memory database is dropped when its last
	 * connection closes; closed in stop.
	 */
	private Connection rtKeep, dataKeep;
	private TransactionFactoryImpl tf;
	private DatabaseConnectionFactoryXA db;
	/**
	 * A separate instance from the factory's, reaching the same rows through the test server's
	 * runtime database.
	 */
	private final DatabaseTransactionLog log = new DatabaseTransactionLog();

	@Before
	public void start() throws Exception
	{
		rtKeep = DriverManager.getConnection(rt, "sa", "");
		rtKeep.createStatement().execute("RUNSCRIPT FROM 'classpath:/emds/util/transaction_log_schema.sql'");
		dataKeep = DriverManager.getConnection(data, "sa", "");
		dataKeep.createStatement().execute("CREATE TABLE t(v INT)");
		restart();
		DatabaseEnvironmentEntry entry = new DatabaseEnvironmentEntry("s", 1);
		entry.setJdbcurl(data);
		entry.setUser("sa");
		entry.storePassword("");
		entry.setXadriver("org.h2.jdbcx.JdbcDataSource");
		db = new DatabaseConnectionFactoryXA(entry);
	}

	private void restart() throws Exception
	{
		// Restarts the services and fetches the new factory; the recovery test calls it again to
		// act as a server restart.
		TestServer.start("<runtimedatabase><database name=\"default\" url=\"" + rt + "\" user=\"sa\" password=\"\"/></runtimedatabase>"
			+ "<transactionfactory><talog class=\"" + DatabaseTransactionLog.class.getName() + "\"/></transactionfactory>");
		tf = (TransactionFactoryImpl) ServiceRegistry.getServiceInstance("TransactionFactory", TransactionFactory.class);
	}

	@After
	public void stop() throws Exception
	{
		tf.leaveTransactionScope();
		ServiceStarter.stop();
		rtKeep.close();
		dataKeep.close();
	}

	private XATransaction begin(int v) throws Exception
	{
		// Auto-abort is on for v above 1, so begin(1) logs AUTOABORT.OFF as the first test
		// expects.
		XATransaction ta = (XATransaction) tf.startTransaction(new TransactionSpec("2PC", 0), v > 1);
		tf.enterTransactionScope(ta.getTransactionIdentifier());
		ta.beginTransaction();
		// Taken after the transaction is entered and begun, so this insert becomes its branch and
		// shows up as STARTBRANCH entries.
		PreparedStatement insert = db.getConnection("c", true).prepareStatement("INSERT INTO t VALUES(?)");
		insert.setInt(1, v);
		insert.execute();
		return ta;
	}

	/**
	 * One token per entry, action then mode then info, e.g. BEGIN0null; info is left out for
	 * branch actions, whose info is a generated resource id.
	 */
	private String entries(XATransaction ta) throws Exception
	{
		String s = "";
		for (TransactionLogEntry e : log.getLogEntries(ta.getTransactionIdentifier()))
			s += e.getAction() + e.getMode() + (XAConstants.BRANCH_ACTIONS.contains(e.getAction()) ? "" : e.getInfo()) + " ";
		return s;
	}

	/**
	 * Returns the number of committed rows of t holding v.
	 */
	private int rows(int v) throws Exception
	{
		// a fresh connection: H2 hides a recovered branch from one that read the table while it was prepared
		Connection c = DriverManager.getConnection(data, "sa", "");
		PreparedStatement s = c.prepareStatement("SELECT COUNT(*) FROM t WHERE v=?");
		s.setInt(1, v);
		ResultSet r = s.executeQuery();
		r.next();
		int n = r.getInt(1);
		c.close();
		return n;
	}

	@Test
	public void roundTripOfEntriesResourcesMarksAndRelease() throws Exception
	{
		// logs holding only LOG.CREATED: a recovery pass of the factory leaves them alone
		log.createLog("a", "x");
		log.createLog("b", "x");
		// A second log under an existing id must fail and leave the first one with its single
		// entry.
		try
		{
			log.createLog("a", "again");
			fail();
		}
		catch (TechnicalException e)
		{
			assertEquals(1, log.getLogEntries("a").size());
		}
		// New logs are not offered for recovery until they are marked.
		assertEquals(0, log.getTransactionForRecovery().size());
		log.markForRecovery("b");
		assertEquals("[b]", log.getTransactionForRecovery().toString());
		log.markForRecovery();
		assertEquals("[a, b]", log.getTransactionForRecovery().toString());
		log.releaseLog("a");
		assertEquals("[b]", log.getTransactionForRecovery().toString());
		XATransaction ta = begin(1);
		String id = ta.getTransactionIdentifier();
		// Expected log of begin(1): creation with auto-abort off, begin, and two STARTBRANCH
		// entries with modes 1 and 2.
		assertEquals("LOG.CREATED0AUTOABORT.OFF BEGIN0null STARTBRANCH1 STARTBRANCH2 ", entries(ta));
		List<TransactionLogResource> res = log.getLogResources(id);
		assertEquals(1, res.size());
		// The first STARTBRANCH entry's info is the id of the only logged resource.
		assertEquals(log.getLogEntries(id).get(2).getInfo(), res.get(0).getResid());
		XAAdapter adapter = (XAAdapter) res.get(0).getResource();
		assertNotNull(adapter.getResource().recover(0));
		// Frees the adapter's resources before the rollback.
		adapter.releaseResources();
		ta.rollbackTransaction();
		// After rollback the log yields no entries; an empty list, since the loop in entries would
		// fail on null.
		assertEquals("", entries(ta));
		assertEquals(0, log.getLogResources(id).size());
	}

	@Test
	public void adviceShowsOnlyWhenTheContextCommits() throws Exception
	{
		XATransaction ta = begin(2);
		ta.prepareTransaction();
		String prepared = entries(ta);
		RuntimeContext context = RuntimeContext.obtainContext();
		ta.commitTransactionOnContextEnd();
		// The deferred commit writes nothing until the runtime context commits.
		assertEquals(prepared, entries(ta));
		context.commit();
		assertEquals(prepared + "ADVISE2null ", entries(ta));
		context.close();
		// Closing the context carries out the commit, so the log is gone and the row is visible.
		assertEquals("", entries(ta));
		assertEquals(1, rows(2));
		// Clears the scope before the next begin enters a new transaction.
		tf.leaveTransactionScope();
		ta = begin(3);
		ta.prepareTransaction();
		context = RuntimeContext.obtainContext();
		ta.commitTransactionOnContextEnd();
		context.rollback();
		context.close();
		// A rolled-back context leaves the prepared log unchanged and commits nothing.
		assertEquals(prepared, entries(ta));
		assertEquals(0, rows(3));
		ta.rollbackTransaction();
	}

	@Test
	public void withoutItsDatabaseTheLogReportsTheCause() throws Exception
	{
		// Restarts the services without any runtime database, so the log can reach none.
		TestServer.start("<runtimedatabase></runtimedatabase>");
		try
		{
			log.createLog("c", "x");
			fail();
		}
		catch (TechnicalException e)
		{
			assertEquals("Unknown runtime database: default", e.getCause().getMessage());
		}
	}

	@Test(timeout = 20000)
	public void restartRecoversAnAdvisedTransactionFromTheLog() throws Exception
	{
		XATransaction ta = begin(4);
		ta.prepareTransaction();
		RuntimeContext context = RuntimeContext.obtainContext();
		ta.commitTransactionOnContextEnd();
		context.commit();
		// A fresh factory starts with the advised log on record and recovers it; the loop waits
		// until nothing is left for recovery, bounded by the test timeout.
		restart();
		while (!log.getTransactionForRecovery().isEmpty())
			Thread.sleep(50);
		assertEquals("", entries(ta));
		assertEquals(1, rows(4));
		// Ends the old context and transaction, which the recovery has already settled.
		context.rollback();
		context.close();
		ta.release();
	}
}
