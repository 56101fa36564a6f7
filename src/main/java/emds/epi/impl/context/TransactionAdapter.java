package emds.epi.impl.context;

import emds.epi.decl.exceptions.EpiBaseException;

/**
 * A context member that does nothing; subclasses override the ends they react to.
 */
public abstract class TransactionAdapter implements ContextTransactionMember
{
	/**
	 * @return this adapter
	 */
	public Object getContextObject()
	{
		return this;
	}

	/**
	 * @return 0
	 */
	public int getTransactionType()
	{
		return 0;
	}

	/** Does nothing. */
	public void close()
	{
	}

	/** Does nothing. */
	public void commit() throws EpiBaseException
	{
	}

	/**
	 * @return false
	 */
	public boolean hasGlobalVote()
	{
		return false;
	}

	/** Does nothing. */
	public void rollback()
	{
	}

	/** Does nothing. */
	public void voteCommit() throws EpiBaseException
	{
	}
}
