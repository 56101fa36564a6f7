package emds.epi.decl.server.identityservice;

/**
 * Hands out the server's strategies for building identifiers.
 */
public interface IdentityService
{
	/**
	 * @param name the strategy name, e.g. "LOCALIDENT"
	 * @return the strategy, or null when none has that name
	 */
	IdentifierStrategy getStrategy(String name);
}
