package emds.epi.decl.server.landscape;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;

/**
 * Creates {@link JMSTransport}s and resolves their destinations.
 */
public interface JMSTransportFactory
{
	/**
	 * @param connection the transport
	 * @return the topic of the transport's destination
	 * @throws JMSException on JMS errors
	 */
	Topic getTopic(JMSTransport connection) throws JMSException;

	/**
	 * @param connection the transport
	 * @return the queue of the transport's destination
	 * @throws JMSException on JMS errors
	 */
	Queue getQueue(JMSTransport connection) throws JMSException;
}
