package emds.epi.decl.server.baseservices;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.impl.serverstate.DeploymentManager;

/**
 * Base of the services whose life cycle the server manages: configured first, then started,
 * finally shut down and released.
 */
public abstract class ManagedServiceBase implements ConfigurableObject
{
	/**
	 * Starts the service after its configuration was loaded.
	 * @param deploymentManager the server's deployment manager
	 * @throws EpiBaseException if the service cannot start
	 */
	public abstract void startup(DeploymentManager deploymentManager) throws EpiBaseException;

	/**
	 * Stops the service.
	 * @param deploymentManager the server's deployment manager
	 * @throws EpiBaseException if the service cannot stop cleanly
	 */
	public abstract void shutdown(DeploymentManager deploymentManager) throws EpiBaseException;

	/**
	 * Releases what the service still holds once it is no longer used.
	 */
	public abstract void releaseService();
}
