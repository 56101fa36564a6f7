package emds.epi.impl.landscapedirectory.jms;

import emds.epi.decl.server.landscape.JMSTransport;
import emds.epi.decl.server.landscape.JMSTransportFactory;
import emds.epi.impl.util.ResourceHelper;
import emds.util.xa.JMSConnectionSettings;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * Holds a JMS connection and session handed out by its owning factory. Queue and topic lookups are
 * delegated back to that factory.
 */
public class JMSTransportImpl implements JMSTransport {

	/** the connection that was opened */
	private Connection connection;
	/** the session associated with this transport */
	private Session session;
	/** the factory that created this JMS target */
	private JMSTransportFactory owner;
	/** the parameters used for establishing the connection */
	private JMSConnectionSettings settings;
	/** is the conection closed by the container*/
	private boolean containerManaged; 
	
	/**
	 * creates a new JMSTarget
	 * @param connection  the associated connection
	 * @param session     the  Session associated with the taget
	 */
	public JMSTransportImpl(JMSConnectionSettings settings, 
			JMSTransportFactory owner,Connection connection, 
	                                Session session,
	                                boolean containerManaged) {
		this.connection = connection;
		this.session = session;
		this.owner = owner;
		this.settings = settings;
		this.containerManaged = containerManaged;
	}
	
	
	
	public <T extends Connection> T getConnection(Class<T> requiredClass) {
		// Class.cast throws ClassCastException if the connection is not of the requested type; a
		// null connection passes through as null.
		return requiredClass.cast(connection);
	}

	public <T extends Session> T getSession(Class<T> requiredClass) {
		return requiredClass.cast(session);
	}

	/**
	 * looks up a JMS topic
	 * @return the found topic
	 * @throws JMSException
	 */
	public Topic lookupTopic() throws JMSException {		
		// The owner resolves the topic for this transport, for example from its settings.
		return owner.getTopic(this);
	}
	
    /**
     * looks up a JMS Queue
     * @return  the queue looked up
     */
	public Queue lookupQueue() throws JMSException {
		return owner.getQueue(this);
	}

	
	/**
	 * releases the session unless it is container managed
	 */
	public void release(){
		
		// close only if not container managed; the connection is kept open
		if (! containerManaged ){
			// After release, getConnection and getSession return null. Container-managed
			// transports keep both references.
			ResourceHelper.close(session);
			session = null;
			connection = null;
		}
	}

	/**
	 * answers the settings that were used for this JMS 
	 * connection.
	 * @return the settings of the connection
	 */
	public JMSConnectionSettings getSettings(){
		return settings;
	}
}
