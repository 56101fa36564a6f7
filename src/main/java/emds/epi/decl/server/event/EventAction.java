package emds.epi.decl.server.event;

/**
 * What was done in reaction to a server event.
 */
public enum EventAction
{
	/** no particular action */
	UNDEFINED
}
