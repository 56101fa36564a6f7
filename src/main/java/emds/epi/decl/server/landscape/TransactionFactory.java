package emds.epi.decl.server.landscape;

/**
 * Starts and manages transactions.
 */
public interface TransactionFactory
{
	/**
	 * @return the transaction the current thread is in, or null
	 */
	TransactionHandler getActiveTransaction();
}
