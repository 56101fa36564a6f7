package emds.epi.impl.landscapedirectory;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.baseservices.EnvironmentSettingsService;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.entries.DatabaseEnvironmentEntry;
import emds.util.LogHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the JDBC drivers of database entries. A driver of global scope comes from the class path and
 * is used with the entry's URL. A driver of scenario scope is loaded from the jars of the scenario's
 * archive folder (&lt;scenario.archive.directory&gt;/&lt;scenario id&gt;), isolated from the class path, and registered through a
 * {@link DelegateJdbcDriver} under the URL <code>jdbc:orchestra:&lt;scenario&gt;:&lt;entry id&gt;:&lt;real url&gt;</code>.
 * A private manager adds a tag of its own (<code>...:&lt;entry id&gt;:private&lt;n&gt;:&lt;real url&gt;</code>), so
 * DriverManager never hands its URL to a driver of another manager (it tries the next driver when one fails).
 */
public class OrchestraJdbcDriverManager
{
	private static final String ARCHIVE_DIRECTORY = "scenario.archive.directory";

	private static final OrchestraJdbcDriverManager INSTANCE = new OrchestraJdbcDriverManager(false);

	private static final AtomicInteger PRIVATE_COUNT = new AtomicInteger();

	private final boolean privateInstance;
	private final String instanceTag;
	private final Map<String, DelegateJdbcDriver> drivers = new HashMap<String, DelegateJdbcDriver>();
	private final Map<String, URLClassLoader> loaders = new HashMap<String, URLClassLoader>();

	/**
	 * Returns the shared manager, whose scenario drivers stay registered for every pool of their entry.
	 * 
	 * @return the shared manager
	 */
	public static OrchestraJdbcDriverManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Creates a manager.
	 * 
	 * @param privateInstance true for a manager of its own (e.g. an entry test), whose drivers
	 *            {@link #releaseDriver(DatabaseEnvironmentEntry)} drops again
	 */
	public OrchestraJdbcDriverManager(boolean privateInstance)
	{
		this.privateInstance = privateInstance;
		this.instanceTag = privateInstance ? "private" + PRIVATE_COUNT.incrementAndGet() + ":" : "";
	}

	/**
	 * Prepares the driver of an entry for a connection pool.
	 * 
	 * @param entry the database entry
	 * @return the driver class name the pool loads: the entry's driver for global scope, the delegate
	 *         driver (already registered) for scenario scope
	 * @throws EpiBaseException if the scenario driver cannot be loaded
	 */
	public String prepareScenarioDriver(DatabaseEnvironmentEntry entry) throws EpiBaseException
	{
		if (!entry.isDriverScopeScenario())
		{
			return entry.getJdbcdriver();
		}
		ensureDriverLoaded(entry);
		return DelegateJdbcDriver.class.getName();
	}

	/**
	 * Returns the URL to connect an entry with.
	 * 
	 * @param entry the database entry
	 * @return the entry's URL for global scope, the delegate URL for scenario scope
	 */
	public String buildDelegateJdbcUrl(DatabaseEnvironmentEntry entry)
	{
		return entry.isDriverScopeScenario() ? buildPrefix(entry) + entry.getJdbcurl() : entry.getJdbcurl();
	}

	/**
	 * Loads the entry's driver unless it is already loaded.
	 * 
	 * @param entry the database entry
	 * @throws EpiBaseException if the driver class cannot be found or instantiated
	 */
	public synchronized void ensureDriverLoaded(DatabaseEnvironmentEntry entry) throws EpiBaseException
	{
		String prefix = buildPrefix(entry);
		if (entry.isDriverScopeScenario() && drivers.containsKey(prefix))
		{
			return;
		}
		URLClassLoader loader = entry.isDriverScopeScenario() ? new URLClassLoader(findArchiveJars(entry),
				ClassLoader.getPlatformClassLoader()) : null;
		try
		{
			if (loader == null)
			{
				Class.forName(entry.getJdbcdriver());
				return;
			}
			Driver driver = (Driver) Class.forName(entry.getJdbcdriver(), true, loader).getDeclaredConstructor().newInstance();
			DelegateJdbcDriver delegate = new DelegateJdbcDriver(prefix, driver);
			DriverManager.registerDriver(delegate);
			drivers.put(prefix, delegate);
			loaders.put(prefix, loader);
		}
		catch (Exception e)
		{
			close(loader);
			throw new TechnicalException("The JDBC driver " + entry.getJdbcdriver() + " cannot be loaded", e, false);
		}
	}

	/**
	 * Deregisters the scenario driver this private manager registered for the entry and closes its class
	 * loader. The shared manager keeps its drivers.
	 * 
	 * @param entry the database entry
	 */
	public synchronized void releaseDriver(DatabaseEnvironmentEntry entry)
	{
		String prefix = buildPrefix(entry);
		if (!privateInstance || !drivers.containsKey(prefix))
		{
			return;
		}
		try
		{
			DriverManager.deregisterDriver(drivers.remove(prefix));
		}
		catch (SQLException e)
		{
			LogHelper.logError("Failed to deregister JDBC driver " + entry.getJdbcdriver(), e);
		}
		close(loaders.remove(prefix));
	}

	private String buildPrefix(DatabaseEnvironmentEntry entry)
	{
		return DelegateJdbcDriver.URL_PREFIX + entry.getProcessScenarioID() + ":" + entry.getID() + ":" + instanceTag;
	}

	private static URL[] findArchiveJars(DatabaseEnvironmentEntry entry) throws EpiBaseException
	{
		EnvironmentSettingsService settings = (EnvironmentSettingsService) ServiceRegistry.getServiceInstance(
				"EnvironmentSettingsService", EnvironmentSettingsService.class);
		String root = settings.getParameterValue(ARCHIVE_DIRECTORY);
		if (root == null)
		{
			throw new TechnicalException("The setting " + ARCHIVE_DIRECTORY + " is not set", false);
		}
		File folder = new File(root, entry.getProcessScenarioID());
		File[] jars = folder.listFiles(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.toLowerCase().endsWith(".jar");
			}
		});
		if (jars == null)
		{
			throw new TechnicalException("The scenario archive folder " + folder + " does not exist", false);
		}
		Arrays.sort(jars);
		try
		{
			URL[] urls = new URL[jars.length];
			for (int i = 0; i < jars.length; i++)
			{
				urls[i] = jars[i].toURI().toURL();
			}
			return urls;
		}
		catch (IOException e)
		{
			throw new TechnicalException(e, false);
		}
	}

	private static void close(URLClassLoader loader)
	{
		if (loader == null)
		{
			return;
		}
		try
		{
			loader.close();
		}
		catch (IOException e)
		{
			LogHelper.logError("Failed to close the class loader of a scenario JDBC driver", e);
		}
	}
}
