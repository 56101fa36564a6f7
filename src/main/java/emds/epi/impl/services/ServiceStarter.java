package emds.epi.impl.services;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.impl.landscapedirectory.transaction.TransactionFactoryImpl;
import emds.epi.impl.serverstate.DeploymentManager;

import java.io.File;

/**
 * Starts the server's services from one XML file: a root <code>&lt;server&gt;</code> with the children
 * <code>environmentsettings</code>, <code>identity</code>, <code>security</code>, <code>runtimedatabase</code> and,
 * optionally, <code>transactionfactory</code> (see server-example.xml).
 */
public final class ServiceStarter
{
	private static final String[] NAMES = {"EnvironmentSettingsService", "IdentityService", "SecurityService", "DatabaseService",
		"TransactionFactory"};
	private static TransactionFactoryImpl transactionFactory;

	private ServiceStarter()
	{
	}

	/**
	 * Configures the services from the file and registers them in the {@link ServiceRegistry}; starts the
	 * transaction factory when the file configures one.
	 * @param xml the configuration file
	 * @throws Exception if the file cannot be read or a service fails to configure or start
	 */
	public static void start(File xml) throws Exception
	{
		ConfigurationElement server = ConfigurationElement.load(xml);
		EnvironmentSettingsServiceImpl settings = new EnvironmentSettingsServiceImpl();
		settings.loadConfiguration(server.getChild("environmentsettings"));
		IdentityServiceImpl identity = new IdentityServiceImpl();
		identity.loadConfiguration(server.getChild("identity"));
		SecurityServiceImpl security = new SecurityServiceImpl();
		security.loadConfiguration(server.getChild("security"));
		RuntimeDatabaseServiceImpl database = new RuntimeDatabaseServiceImpl();
		database.loadConfiguration(server.getChild("runtimedatabase"));
		ServiceRegistry.registerService(NAMES[0], settings);
		ServiceRegistry.registerService(NAMES[1], identity);
		ServiceRegistry.registerService(NAMES[2], security);
		ServiceRegistry.registerService(NAMES[3], database);
		ConfigurationElement factoryElement = server.getChild("transactionfactory");
		if (factoryElement != null)
		{
			transactionFactory = new TransactionFactoryImpl();
			transactionFactory.loadConfiguration(factoryElement);
			transactionFactory.startup(new DeploymentManager());
			ServiceRegistry.registerService(NAMES[4], transactionFactory);
		}
	}

	/**
	 * Shuts the transaction factory down and removes the services from the {@link ServiceRegistry}.
	 * @throws EpiBaseException if the factory fails to shut down
	 */
	public static void stop() throws EpiBaseException
	{
		for (String name : NAMES)
		{
			ServiceRegistry.unregisterService(name);
		}
		if (transactionFactory != null)
		{
			transactionFactory.shutdown(new DeploymentManager());
			transactionFactory.releaseService();
			transactionFactory = null;
		}
	}
}
