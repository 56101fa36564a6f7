package emds.epi.decl.exceptions;

/**
 * A technical failure; the flag tells whether retrying the operation may succeed.
 */
public class TechnicalException extends EpiBaseException
{
	private static final long serialVersionUID = 1L;

	private final boolean retryable;

	/**
	 * @param cause the cause
	 * @param retryable whether retrying may succeed
	 */
	public TechnicalException(Throwable cause, boolean retryable)
	{
		super(cause);
		this.retryable = retryable;
	}

	/**
	 * @param message the message
	 * @param cause the cause
	 * @param retryable whether retrying may succeed
	 */
	public TechnicalException(String message, Throwable cause, boolean retryable)
	{
		super(message, cause);
		this.retryable = retryable;
	}

	/**
	 * @param message the message
	 * @param retryable whether retrying may succeed
	 */
	public TechnicalException(String message, boolean retryable)
	{
		super(message);
		this.retryable = retryable;
	}
}
