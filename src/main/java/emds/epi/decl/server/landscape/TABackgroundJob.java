package emds.epi.decl.server.landscape;

/**
 * A job the transaction factory runs periodically in its background thread.
 */
public interface TABackgroundJob
{
	/**
	 * Runs one pass of the job.
	 */
	void executeBackgroundJob();
}
