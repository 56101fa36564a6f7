package emds.epi.impl.serverstate;

/**
 * The server's deployment manager, handed to managed services when they start and stop.
 */
public class DeploymentManager
{
}
