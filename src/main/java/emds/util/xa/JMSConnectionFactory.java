package emds.util.xa;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.landscape.JMSTransport;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Method;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;

/**
 * Creates JMS connections through a provider's connection factory class. For every connection a
 * provider factory is instantiated and configured from the settings: the broker URL through a
 * <code>setBrokerURL(String)</code> setter or a <code>(String)</code> constructor, the additional
 * properties through the bean setters the class has (other properties are skipped). Non-XA
 * connections come from the nearest ancestor of an XA factory class that is no XA factory (as
 * ActiveMQConnectionFactory is of ActiveMQXAConnectionFactory), since a provider's XA factory may
 * hand out XA connections only; one driver class thus serves both kinds.
 */
public class JMSConnectionFactory
{
	private Class<? extends ConnectionFactory> factoryClass;
	private Class<? extends ConnectionFactory> nonXAFactoryClass;

	JMSConnectionFactory(Class<? extends ConnectionFactory> factoryClass)
	{
		this.factoryClass = factoryClass;
		nonXAFactoryClass = factoryClass;
		while (XAConnectionFactory.class.isAssignableFrom(nonXAFactoryClass)
			&& ConnectionFactory.class.isAssignableFrom(nonXAFactoryClass.getSuperclass()))
			nonXAFactoryClass = nonXAFactoryClass.getSuperclass().asSubclass(ConnectionFactory.class);
		if (XAConnectionFactory.class.isAssignableFrom(nonXAFactoryClass))
			nonXAFactoryClass = factoryClass;
	}

	/**
	 * Creates an XA connection of the wanted type (XAQueueConnection, XATopicConnection or
	 * XAConnection), with the broker user when the settings name one.
	 *
	 * @param settings the connection settings
	 * @param type the wanted connection type
	 * @return the new, not yet started connection
	 * @throws EpiBaseException if the provider cannot be configured or refuses the connection
	 */
	public <T extends XAConnection> T createXAConnection(JMSConnectionSettings settings, Class<T> type)
		throws EpiBaseException
	{
		ConnectionFactory factory = createProviderFactory(settings, factoryClass);
		String user = settings.getBrokerUser();
		boolean auth = user != null && user.length() > 0;
		String password = settings.getBrokerPassword();
		try
		{
			if (XAQueueConnection.class.isAssignableFrom(type))
				return type.cast(auth ? ((XAQueueConnectionFactory) factory).createXAQueueConnection(user, password)
					: ((XAQueueConnectionFactory) factory).createXAQueueConnection());
			if (XATopicConnection.class.isAssignableFrom(type))
				return type.cast(auth ? ((XATopicConnectionFactory) factory).createXATopicConnection(user, password)
					: ((XATopicConnectionFactory) factory).createXATopicConnection());
			return type.cast(auth ? ((XAConnectionFactory) factory).createXAConnection(user, password)
				: ((XAConnectionFactory) factory).createXAConnection());
		}
		catch (JMSException e)
		{
			throw new TechnicalException("Failed to connect to JMS broker " + settings.getBrokerUrl(), e, true);
		}
	}

	/**
	 * Creates a connection of the wanted type (QueueConnection, TopicConnection or Connection),
	 * with the broker user when the settings name one.
	 *
	 * @param settings the connection settings
	 * @param type the wanted connection type
	 * @return the new, not yet started connection
	 * @throws EpiBaseException if the provider cannot be configured or refuses the connection
	 */
	public <T extends Connection> T createNonXAConnection(JMSConnectionSettings settings, Class<T> type)
		throws EpiBaseException
	{
		ConnectionFactory factory = createProviderFactory(settings, nonXAFactoryClass);
		String user = settings.getBrokerUser();
		boolean auth = user != null && user.length() > 0;
		String password = settings.getBrokerPassword();
		try
		{
			if (QueueConnection.class.isAssignableFrom(type))
				return type.cast(auth ? ((QueueConnectionFactory) factory).createQueueConnection(user, password)
					: ((QueueConnectionFactory) factory).createQueueConnection());
			if (TopicConnection.class.isAssignableFrom(type))
				return type.cast(auth ? ((TopicConnectionFactory) factory).createTopicConnection(user, password)
					: ((TopicConnectionFactory) factory).createTopicConnection());
			return type.cast(auth ? factory.createConnection(user, password) : factory.createConnection());
		}
		catch (JMSException e)
		{
			throw new TechnicalException("Failed to connect to JMS broker " + settings.getBrokerUrl(), e, true);
		}
	}

	/**
	 * Answers the queue named by the transport's destination, created through its session.
	 *
	 * @param transport the transport holding session and settings
	 * @return the queue
	 * @throws JMSException if the session cannot create it
	 */
	public Queue getQueue(JMSTransport transport) throws JMSException
	{
		return transport.getSession(Session.class).createQueue(transport.getSettings().getDestination());
	}

	/**
	 * Answers the topic named by the transport's destination, created through its session.
	 *
	 * @param transport the transport holding session and settings
	 * @return the topic
	 * @throws JMSException if the session cannot create it
	 */
	public Topic getTopic(JMSTransport transport) throws JMSException
	{
		return transport.getSession(Session.class).createTopic(transport.getSettings().getDestination());
	}

	private ConnectionFactory createProviderFactory(JMSConnectionSettings settings,
		Class<? extends ConnectionFactory> type) throws EpiBaseException
	{
		try
		{
			ConnectionFactory factory;
			try
			{
				Method setter = type.getMethod("setBrokerURL", String.class);
				factory = type.getConstructor().newInstance();
				setter.invoke(factory, settings.getBrokerUrl());
			}
			catch (NoSuchMethodException e)
			{
				factory = type.getConstructor(String.class).newInstance(settings.getBrokerUrl());
			}
			PropertyDescriptor[] descriptors = Introspector.getBeanInfo(type).getPropertyDescriptors();
			for (Map.Entry<String, String> property : settings.getAdditionProperties().entrySet())
			{
				for (PropertyDescriptor descriptor : descriptors)
				{
					if (descriptor.getName().equals(property.getKey()) && descriptor.getWriteMethod() != null)
					{
						PropertyEditor editor = PropertyEditorManager.findEditor(descriptor.getPropertyType());
						if (editor != null)
						{
							editor.setAsText(property.getValue());
							descriptor.getWriteMethod().invoke(factory, editor.getValue());
						}
					}
				}
			}
			return factory;
		}
		catch (ReflectiveOperationException | IntrospectionException | IllegalArgumentException e)
		{
			throw new TechnicalException("Failed to configure JMS connection factory " + type.getName(), e, false);
		}
	}
}
