package emds.epi.decl.modell.process;

import java.io.Serializable;

/**
 * Describes a transaction to start: its protocol type (e.g. "2PC") and its timeout.
 */
public class TransactionSpec implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String transactionType;
	private final long timeout;

	/**
	 * @param transactionType the transaction protocol, e.g. "2PC"
	 * @param timeout the timeout in milliseconds, zero or less for none
	 */
	public TransactionSpec(String transactionType, long timeout)
	{
		this.transactionType = transactionType;
		this.timeout = timeout;
	}

	/**
	 * @return the transaction protocol type
	 */
	public String getTransactionType()
	{
		return transactionType;
	}

	/**
	 * @return the timeout in milliseconds, zero or less for none
	 */
	public long getTimeout()
	{
		return timeout;
	}
}
