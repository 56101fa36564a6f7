/*
 * Holds name/value settings loaded at configuration time and answers them by name, for example the
 * scenario archive root the JDBC driver manager reads.
 */
package emds.epi.impl.services;

import emds.epi.decl.server.baseservices.ConfigurableObject;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.EnvironmentSettingsService;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings read from <code>&lt;parameter name=".." value=".."/&gt;</code> children of its element.
 */
public class EnvironmentSettingsServiceImpl implements EnvironmentSettingsService, ConfigurableObject
{
	private final Map<String, String> parameters = new HashMap<String, String>();

	/**
	 * Reads the parameters.
	 */
	public void loadConfiguration(ConfigurationElement configurationElement) throws Exception
	{
		for (ConfigurationElement parameter : configurationElement.getChildren("parameter"))
		{
			// A repeated name overwrites the earlier value; getParameterValue returns null for any
			// name never put here.
			parameters.put(parameter.getAttribute("name"), parameter.getAttribute("value"));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getParameterValue(String name)
	{
		return parameters.get(name);
	}
}
