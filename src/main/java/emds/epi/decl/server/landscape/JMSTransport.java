package emds.epi.decl.server.landscape;

import emds.util.xa.JMSConnectionSettings;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * A JMS connection with a session, handed out by a {@link JMSTransportFactory}.
 */
public interface JMSTransport
{
	/**
	 * @param requiredClass the connection type wanted
	 * @return the connection, null after release
	 */
	<T extends Connection> T getConnection(Class<T> requiredClass);

	/**
	 * @param requiredClass the session type wanted
	 * @return the session, null after release
	 */
	<T extends Session> T getSession(Class<T> requiredClass);

	/**
	 * @return the topic of the transport's destination
	 * @throws JMSException on JMS errors
	 */
	Topic lookupTopic() throws JMSException;

	/**
	 * @return the queue of the transport's destination
	 * @throws JMSException on JMS errors
	 */
	Queue lookupQueue() throws JMSException;

	/**
	 * Releases the session unless the container manages it.
	 */
	void release();

	/**
	 * @return the settings the connection was opened with
	 */
	JMSConnectionSettings getSettings();
}
