package emds.epi.decl.server.event;

/**
 * Where a server event comes from.
 */
public enum EventSource
{
	/** a channel instance (an endpoint of a scenario) */
	CHANNEL_INSTANCE
}
