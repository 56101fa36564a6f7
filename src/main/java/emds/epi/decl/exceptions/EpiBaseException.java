package emds.epi.decl.exceptions;

/**
 * Base of all checked exceptions of the integration server.
 */
public class EpiBaseException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public EpiBaseException(String message)
	{
		super(message);
	}

	/**
	 * @param message the message
	 * @param cause the cause
	 */
	public EpiBaseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * @param cause the cause
	 */
	public EpiBaseException(Throwable cause)
	{
		super(cause);
	}
}
