package emds.epi.decl.server.baseservices;

import java.util.HashMap;
import java.util.Map;

/**
 * Process wide registry of the server's services, looked up by name.
 */
public final class ServiceRegistry
{
	private static final Map<String, Object> SERVICES = new HashMap<String, Object>();

	private ServiceRegistry()
	{
	}

	/**
	 * Returns the service registered under the name.
	 * @param name the service name, e.g. "IdentityService"
	 * @param type the type the service must have
	 * @return the service, or null when none is registered under the name
	 */
	public static Object getServiceInstance(String name, Class<?> type)
	{
		synchronized (SERVICES)
		{
			return type.cast(SERVICES.get(name));
		}
	}

	/**
	 * Registers a service under a name, replacing a former one.
	 * @param name the service name
	 * @param service the service
	 */
	public static void registerService(String name, Object service)
	{
		synchronized (SERVICES)
		{
			SERVICES.put(name, service);
		}
	}

	/**
	 * Removes the service registered under the name.
	 * @param name the service name
	 */
	public static void unregisterService(String name)
	{
		synchronized (SERVICES)
		{
			SERVICES.remove(name);
		}
	}
}
