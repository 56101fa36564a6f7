package emds.epi.impl.context;

import emds.epi.decl.exceptions.EpiBaseException;

/**
 * A member of a {@link RuntimeContext} that ends together with the context.
 */
public interface ContextTransactionMember
{
	/**
	 * @return the object the member gives to the context's users
	 */
	Object getContextObject();

	/**
	 * @return the kind of transaction the member takes part in
	 */
	int getTransactionType();

	/**
	 * Releases the member when the context closes.
	 */
	void close();

	/**
	 * Commits the member's work.
	 * @throws EpiBaseException on failure
	 */
	void commit() throws EpiBaseException;

	/**
	 * @return whether the member votes for the whole context
	 */
	boolean hasGlobalVote();

	/**
	 * Rolls back the member's work.
	 */
	void rollback();

	/**
	 * Asks the member whether it can commit.
	 * @throws EpiBaseException if it cannot
	 */
	void voteCommit() throws EpiBaseException;
}
