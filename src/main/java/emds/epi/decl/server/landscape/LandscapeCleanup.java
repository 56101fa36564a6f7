package emds.epi.decl.server.landscape;

/**
 * A landscape object holding resources that are released when the landscape is torn down.
 */
public interface LandscapeCleanup
{
	/**
	 * Releases every resource held.
	 */
	void releaseAll();
}
