package emds.epi.decl.server.baseservices;

/**
 * Gives the server's named settings.
 */
public interface EnvironmentSettingsService
{
	/**
	 * @param name the parameter name
	 * @return the parameter's value, or null when it is not set
	 */
	String getParameterValue(String name);
}
