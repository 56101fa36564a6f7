package emds.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes to the runtime log, the java.util.logging logger <code>emds.epi.runtime</code>.
 */
public final class LogHelper
{
	private static final Logger LOGGER = Logger.getLogger("emds.epi.runtime");

	private LogHelper()
	{
	}

	/**
	 * Logs an error at level SEVERE.
	 * 
	 * @param message
	 *            what failed
	 * @param cause
	 *            the failure, may be null
	 */
	public static void logError(String message, Throwable cause)
	{
		LOGGER.log(Level.SEVERE, message, cause);
	}

	/**
	 * Logs a message at level INFO.
	 * 
	 * @param message
	 *            the message
	 */
	public static void logInfo(String message)
	{
		LOGGER.info(message);
	}
}
