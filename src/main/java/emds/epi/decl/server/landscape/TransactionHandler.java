package emds.epi.decl.server.landscape;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;

import javax.xml.namespace.QName;

/**
 * A transaction started by a {@link TransactionFactory}.
 */
public interface TransactionHandler
{
	/**
	 * @return the protocol that started the transaction
	 */
	TransactionProtocol getProtocoll();

	/**
	 * @return the unique transaction identifier
	 */
	String getTransactionIdentifier();

	/**
	 * @return the state: 0 new, 1 begun, 4 prepared, 2 committed, 3 rolled back, 5 released
	 */
	int getTransactionState();

	/**
	 * Called when the current thread leaves the transaction.
	 * @throws TechnicalException on failure
	 */
	void leaveTransactionScope() throws TechnicalException;

	/**
	 * Called when the current thread enters the transaction.
	 * @throws TechnicalException on failure
	 */
	void enterTransactionScope() throws TechnicalException;

	/**
	 * Enlists a resource under a name, once per transaction.
	 * @param identifier the resource name
	 * @param taResource the resource
	 * @throws EpiBaseException if the name is taken or the resource cannot be enlisted
	 */
	void registerResource(QName identifier, TransactionResource taResource) throws EpiBaseException;

	/**
	 * @param identifier the resource name
	 * @param requiredClass the resource type
	 * @return the resource registered under the name, or null
	 */
	<T extends TransactionResource> T lookupResource(QName identifier, Class<T> requiredClass);

	/**
	 * @return whether the transaction's timeout has passed
	 */
	boolean hasExpired();

	/**
	 * Begins the transaction.
	 * @throws EpiBaseException on failure
	 */
	void beginTransaction() throws EpiBaseException;

	/**
	 * Prepares every resource.
	 * @throws EpiBaseException on failure
	 */
	void prepareTransaction() throws EpiBaseException;

	/**
	 * Commits a prepared transaction.
	 * @throws EpiBaseException on failure or in a wrong state
	 */
	void commitTransaction() throws EpiBaseException;

	/**
	 * Rolls back a transaction that is not committed.
	 * @throws EpiBaseException on failure or in a wrong state
	 */
	void rollbackTransaction() throws EpiBaseException;

	/**
	 * Commits the transaction when the current runtime context ends without a rollback.
	 * @throws TechnicalException if the commit advice cannot be written
	 */
	void commitTransactionOnContextEnd() throws TechnicalException;
}
