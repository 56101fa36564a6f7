package emds.epi.decl.server.baseservices;

/**
 * An object that is configured from an element of the server's configuration.
 */
public interface ConfigurableObject
{
	/**
	 * Configures this object.
	 * @param configurationElement the element holding the settings
	 * @throws Exception if the settings cannot be applied
	 */
	void loadConfiguration(ConfigurationElement configurationElement) throws Exception;
}
