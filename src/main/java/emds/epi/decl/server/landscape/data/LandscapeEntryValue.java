package emds.epi.decl.server.landscape.data;

import java.io.Serializable;

/**
 * One named property of an environment entry as shown in the landscape directory.
 */
public class LandscapeEntryValue implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;
	private final String description;
	private final int type;
	private final boolean secret;

	/**
	 * @param name the property name
	 * @param value the property value
	 * @param description the description of the property
	 * @param type the value type
	 * @param secret whether the value must not be shown (e.g. a password)
	 */
	public LandscapeEntryValue(String name, String value, String description, int type, boolean secret)
	{
		this.name = name;
		this.value = value;
		this.description = description;
		this.type = type;
		this.secret = secret;
	}

	/**
	 * @return the property name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the property value
	 */
	public String getValue()
	{
		return value;
	}
}
