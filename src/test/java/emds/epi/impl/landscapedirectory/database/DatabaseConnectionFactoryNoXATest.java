/*
 * Exercises the non-XA database connection factory against an in-memory H2 database. Connections
 * tied to the runtime context are committed, rolled back and closed with it, a failed commit
 * surfaces from the context, a scenario-scoped driver is loaded from the scenario's archive
 * folder, and testEntry reports bad URLs or passwords. Each test gets its own database URL and
 * scenario name, a handler recording runtime log messages, and a test server whose archive
 * directory is a temporary folder. Every factory a test makes is released afterwards.
 */
package emds.epi.impl.landscapedirectory.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.landscape.entries.DatabaseEnvironmentEntry;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.services.TestServer;
import emds.util.LocalizedStringRepository;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseConnectionFactoryNoXATest
{
	@Rule
	public TemporaryFolder archive = new TemporaryFolder();

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so count sees what
	 * earlier connections committed; the nanoTime suffix keeps tests apart.
	 */
	private final String url = "jdbc:h2:mem:noxa" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
	private final String scenario = "scn" + System.nanoTime();
	private final List<String> logged = new ArrayList<String>();
	private final Handler handler = new Handler()
	{
		public void publish(LogRecord r)
		{
			logged.add(r.getMessage());
		}

		public void flush()
		{
		}

		public void close()
		{
		}
	};
	private final List<DatabaseConnectionFactoryNoXA> factories = new ArrayList<DatabaseConnectionFactoryNoXA>();

	@Before
	public void start() throws Exception
	{
		// SQL logging being on is what makes the INSERT show up as "SQL: ..." among the recorded
		// messages.
		TestServer.start("<environmentsettings><parameter name=\"logging.scenario.sql.logging\" value=\"true\"/>"
			+ "<parameter name=\"scenario.archive.directory\" value=\"" + archive.getRoot() + "\"/></environmentsettings>");
		Logger.getLogger("emds.epi.runtime").addHandler(handler);
	}

	@After
	public void stop()
	{
		Logger.getLogger("emds.epi.runtime").removeHandler(handler);
		RuntimeContext.obtainContext().close();
		for (DatabaseConnectionFactoryNoXA f : factories)
			f.releaseAll();
	}

	private DatabaseConnectionFactoryNoXA factory(boolean scenarioScope, String jdbcUrl, String password) throws Exception
	{
		DatabaseEnvironmentEntry entry = new DatabaseEnvironmentEntry(scenario, 4L);
		entry.setName("orders");
		entry.setDriverScopeScenario(scenarioScope);
		entry.setJdbcdriver("org.h2.Driver");
		entry.setJdbcurl(jdbcUrl);
		entry.setUser("sa");
		entry.storePassword(password);
		DatabaseConnectionFactoryNoXA f = new DatabaseConnectionFactoryNoXA(entry);
		factories.add(f);
		return f;
	}

	private int count(String table) throws Exception
	{
		// Reads through a connection of its own, outside the context, so it counts only committed
		// rows; that is why the count is 0 before the commit.
		Connection c = DriverManager.getConnection(url, "sa", "pw");
		ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
		rs.next();
		int n = rs.getInt(1);
		c.close();
		return n;
	}

	@Test(timeout = 30000)
	public void contextCommitsRollsBackAndReleasesItsConnections() throws Exception
	{
		DatabaseConnectionFactoryNoXA f = factory(false, url, "pw");
		RuntimeContext context = RuntimeContext.obtainContext();
		Connection c = f.getConnection(null, true);
		// A call without a name returns the same connection as the name null, while another name
		// gets a different one.
		assertSame(c, f.getConnection(true));
		assertNotSame(c, f.getConnection("other", true));
		c.createStatement().execute("CREATE TABLE parcel(id INT)");
		c.createStatement().executeUpdate("INSERT INTO parcel VALUES(1)");
		assertTrue(logged.contains("SQL: INSERT INTO parcel VALUES(1)"));
		assertEquals(0, count("parcel"));
		context.commit();
		context.close();
		assertTrue(c.isClosed());
		assertEquals(1, count("parcel"));

		context = RuntimeContext.obtainContext();
		f.getConnection(null, true).createStatement().executeUpdate("DELETE FROM parcel");
		context.rollback();
		context.close();
		assertEquals(1, count("parcel"));

		RuntimeContext.obtainContext();
		Connection own = f.getConnection("own", false);
		own.close();
		assertTrue(own.isClosed());
		// After the caller closes a connection taken with false, the same name yields a fresh one.
		assertNotSame(own, f.getConnection("own", false));

		f.releaseAll();
		RuntimeContext.obtainContext().close();
		try
		{
			// After releaseAll a further request is expected to fail with TechnicalException.
			f.getConnection(true);
			fail();
		}
		catch (TechnicalException expected)
		{
		}
	}

	@Test(timeout = 30000)
	public void aFailedCommitReachesTheContext() throws Exception
	{
		RuntimeContext context = RuntimeContext.obtainContext();
		// SHUTDOWN closes the database under the context's connection, so the commit below is
		// expected to throw.
		factory(false, url, "pw").getConnection(true).createStatement().execute("SHUTDOWN");
		try
		{
			context.commit();
			fail();
		}
		catch (TechnicalException expected)
		{
		}
	}

	@Test(timeout = 30000)
	public void scenarioScopeLoadsTheDriverFromTheArchive() throws Exception
	{
		File folder = archive.newFolder(scenario);
		// Copies the jar holding the H2 driver into the scenario's archive folder, where the
		// scenario-scoped factory is expected to load it.
		Files.copy(Paths.get(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
			new File(folder, "h2.jar").toPath());
		DatabaseConnectionFactoryNoXA f = factory(true, url, "pw");
		Connection c = f.getConnection(true);
		c.createStatement().execute("CREATE TABLE ledger(v INT)");
		// The unwrapped H2 connection class comes from a class loader other than the test's, so
		// the archive copy was used.
		assertNotSame(getClass().getClassLoader(), c.unwrap(Connection.class).getClass().getClassLoader());
		int drivers = Collections.list(DriverManager.getDrivers()).size();
		f.testEntry();
		// testEntry must leave the number of drivers registered with DriverManager unchanged.
		assertEquals(drivers, Collections.list(DriverManager.getDrivers()).size());
	}

	@Test(timeout = 30000)
	public void testEntryFailsOnBadUrlOrPassword() throws Exception
	{
		// This first connection creates the database as sa with password pw, so the password
		// "wrong" is later checked against it.
		Connection keep = DriverManager.getConnection(url, "sa", "pw");
		factory(false, url, "pw").testEntry();
		// A wrong password and an unknown URL scheme must both end in the same localized connect
		// failure.
		String[][] bad = { { url, "wrong" }, { "jdbc:nosuch:x", "pw" } };
		for (String[] b : bad)
		{
			try
			{
				factory(false, b[0], b[1]).testEntry();
				fail(b[0]);
			}
			catch (TechnicalException e)
			{
				assertEquals(LocalizedStringRepository.get("exception.failed_to_connect_to_database"), e.getMessage());
			}
		}
		keep.close();
	}
}
