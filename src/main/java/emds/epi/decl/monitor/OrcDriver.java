package emds.epi.decl.monitor;

import java.util.Map;

/**
 * A known driver: display name, attributes (e.g. "class", "url", "xafactory", "brokerurl") and
 * default connection properties.
 */
public class OrcDriver
{
	private final String name;
	private final Map<String, String> attributes;
	private final Map<String, String> properties;

	/**
	 * @param name the display name
	 * @param attributes the driver attributes
	 * @param properties the default connection properties
	 */
	public OrcDriver(String name, Map<String, String> attributes, Map<String, String> properties)
	{
		this.name = name;
		this.attributes = attributes;
		this.properties = properties;
	}

	/**
	 * @param key the attribute name
	 * @return the attribute value or null
	 */
	public String getAttribute(String key)
	{
		return attributes.get(key);
	}

	/**
	 * @return the default connection properties
	 */
	public Map<String, String> getProperties()
	{
		return properties;
	}

	/**
	 * @return the display name
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
