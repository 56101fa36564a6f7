package emds.util.xa;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The parameters of a JMS connection: provider factory class, broker URL, broker credentials,
 * destination and additional provider properties. Equality covers every field, since the
 * settings are the key under which connections are cached; they are serialized with the XA
 * adapters that hold them.
 */
public class JMSConnectionSettings implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String driverClass;
	private String brokerUrl;
	private String brokerUser;
	private String brokerPassword;
	private String destination;
	private HashMap<String, String> additionProperties = new HashMap<String, String>();

	/**
	 * Creates empty settings.
	 */
	public JMSConnectionSettings()
	{
	}

	/**
	 * Creates a copy of the given settings, with its own copy of the additional properties.
	 *
	 * @param source the settings to copy
	 */
	public JMSConnectionSettings(JMSConnectionSettings source)
	{
		driverClass = source.driverClass;
		brokerUrl = source.brokerUrl;
		brokerUser = source.brokerUser;
		brokerPassword = source.brokerPassword;
		destination = source.destination;
		additionProperties.putAll(source.additionProperties);
	}

	/**
	 * @return the class name of the provider's connection factory
	 */
	public String getDriverClass()
	{
		return driverClass;
	}

	/**
	 * @param driverClass the class name of the provider's connection factory
	 */
	public void setDriverClass(String driverClass)
	{
		this.driverClass = driverClass;
	}

	/**
	 * @return the broker URL
	 */
	public String getBrokerUrl()
	{
		return brokerUrl;
	}

	/**
	 * @param brokerUrl the broker URL
	 */
	public void setBrokerUrl(String brokerUrl)
	{
		this.brokerUrl = brokerUrl;
	}

	/**
	 * @return the user the connection is made with, or null for none
	 */
	public String getBrokerUser()
	{
		return brokerUser;
	}

	/**
	 * @param brokerUser the user the connection is made with
	 */
	public void setBrokerUser(String brokerUser)
	{
		this.brokerUser = brokerUser;
	}

	/**
	 * @return the password of the broker user
	 */
	public String getBrokerPassword()
	{
		return brokerPassword;
	}

	/**
	 * @param brokerPassword the password of the broker user
	 */
	public void setBrokerPassword(String brokerPassword)
	{
		this.brokerPassword = brokerPassword;
	}

	/**
	 * @return the name of the queue or topic
	 */
	public String getDestination()
	{
		return destination;
	}

	/**
	 * @param destination the name of the queue or topic
	 */
	public void setDestination(String destination)
	{
		this.destination = destination;
	}

	/**
	 * @return the additional properties (never null)
	 */
	public Map<String, String> getAdditionProperties()
	{
		return additionProperties;
	}

	/**
	 * Replaces the additional properties by a copy of the given ones.
	 *
	 * @param additionProperties the properties, null for none
	 */
	public void setAdditionProperties(Map<String, String> additionProperties)
	{
		this.additionProperties = new HashMap<String, String>();
		if (additionProperties != null)
			this.additionProperties.putAll(additionProperties);
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof JMSConnectionSettings))
			return false;
		JMSConnectionSettings other = (JMSConnectionSettings) obj;
		return Objects.equals(driverClass, other.driverClass) && Objects.equals(brokerUrl, other.brokerUrl)
			&& Objects.equals(brokerUser, other.brokerUser) && Objects.equals(brokerPassword, other.brokerPassword)
			&& Objects.equals(destination, other.destination) && additionProperties.equals(other.additionProperties);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode()
	{
		return Objects.hash(driverClass, brokerUrl, brokerUser, brokerPassword, destination, additionProperties);
	}
}
