package emds.epi.impl.services;

import emds.epi.decl.server.baseservices.ConfigurableObject;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.identityservice.IdentifierStrategy;
import emds.epi.decl.server.identityservice.IdentityService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Offers the strategy "LOCALIDENT": short identifiers, unique across restarts of this server,
 * made of the prefix, the server's start time and a counter (both base 36).
 */
public class IdentityServiceImpl implements IdentityService, ConfigurableObject
{
	private static final String START = Long.toString(System.currentTimeMillis(), 36);
	private static final AtomicLong COUNTER = new AtomicLong();

	private final Map<String, IdentifierStrategy> strategies = new HashMap<String, IdentifierStrategy>();

	/**
	 * Sets up the strategies; the element carries no settings and may be null.
	 */
	public void loadConfiguration(ConfigurationElement configurationElement) throws Exception
	{
		strategies.put("LOCALIDENT", new IdentifierStrategy()
		{
			public String getStringIdentifier(String kind, String prefix)
			{
				return (prefix == null ? "" : prefix) + START + "_" + Long.toString(COUNTER.incrementAndGet(), 36);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	public IdentifierStrategy getStrategy(String name)
	{
		return strategies.get(name);
	}
}
