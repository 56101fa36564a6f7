package emds.epi.decl.server.landscape;

import emds.epi.decl.exceptions.TechnicalException;

/**
 * A transaction protocol, e.g. two phase commit.
 */
public interface TransactionProtocol
{
	/**
	 * @param uniqueIdentifier the transaction identifier
	 * @param autoAbortOnRecovery whether recovery aborts the transaction when no commit advice is found
	 * @param delay milliseconds until the transaction times out, 0 or less for none
	 * @return the new transaction
	 * @throws TechnicalException if the transaction cannot be started
	 */
	TransactionHandler startTransaction(String uniqueIdentifier, boolean autoAbortOnRecovery, long delay) throws TechnicalException;

	/**
	 * Finishes a transaction that was detached from its factory.
	 * @param identifier the transaction identifier
	 */
	void finishTransaction(String identifier);
}
