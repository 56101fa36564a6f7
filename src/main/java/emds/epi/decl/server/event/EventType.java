package emds.epi.decl.server.event;

/**
 * Severity of a server event.
 */
public enum EventType
{
	/** an error */
	ERROR
}
