package emds.epi.impl.landscapedirectory.jms;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.landscape.XAAdapter;
import emds.epi.impl.util.ResourceHelper;
import emds.util.LocalizedStringRepository;
import emds.util.xa.JMSConnectionFactory;
import emds.util.xa.JMSConnectionSettings;
import emds.util.xa.XADriverManager;

import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XASession;
import javax.transaction.xa.XAResource;

/**
 * The settings and connection type are serialized, while the connection and session are transient
 * and come back null after deserialization. isContainerManaged also comes back false, so a
 * restored adapter closes the connection it opens itself.
 */
public class JMSQueueXAAdapter  implements XAAdapter {
	private static final long serialVersionUID = 1L;
	
	/** the parameter for the connection established */
	private JMSConnectionSettings settings;
	
	/** the XA connection */
	private transient XAConnection xaConnection;
	/** tha actual session */
	private transient XASession xaSession;
	/** the type of the connection */
	private Class<? extends XAConnection> connectionType;
	/** true if the connection is managed by the JTA container */
	private transient boolean isContainerManaged;
	
	
	/**
	 * 
	 * @param settings
	 * @param xaConnection
	 * @param session
	 * @param connectionType
	 */
	public JMSQueueXAAdapter (JMSConnectionSettings settings,     
			                XAConnection xaConnection, 
			                XASession session, 
			                Class<? extends XAConnection> connectionType) {
		this.settings       = settings;
		this.xaSession    = session;
		this.xaConnection = xaConnection;
		this.connectionType = connectionType;
		// A connection handed in here is treated as owned by the container, so releaseResources
		// never closes it for an instance built this way.
		isContainerManaged = true;
	}

	
	/**
     * answers the settings spoecified ot this connection
     */
	public JMSConnectionSettings getConnectionSettings(){
		return settings;
	}
	
	
	/**
	 * aquires the xa session needed to process the requests
	 * @throws JMSException
	 * @throws EpiBaseException
	 */
	protected void aquireXASession() throws EpiBaseException, JMSException {
		// Only a missing session triggers a new connection; an existing session is reused as it
		// is.
		if (xaSession!=null)
			return;
		
		JMSConnectionFactory factory = XADriverManager.getJMSFactory(settings);
		xaConnection =createConnection(factory);
		try{
			xaSession   = xaConnection.createXASession();
		}
		catch(JMSException e){
			// The connection opened above is closed, so a retry does not leak it.
			ResourceHelper.close(xaConnection);
			throw e;
		}
		
	}
	
	
	/**
	 * creates the connection for this adapter
	 * @return
	 */
	protected XAConnection createConnection(JMSConnectionFactory connectionFactory) throws EpiBaseException {
		// This is a protected hook, so subclasses can change how the XA connection is obtained.
		return connectionFactory.createXAConnection(settings, connectionType);
	}
	
	
	
	/**
	 * answers the XA connection required for this adapter
	 */
	public XAResource getResource() throws EpiBaseException {
		try{
		// aquire then session if this has not yet done
		aquireXASession();
		}
		catch (JMSException ex){
			// The JMSException is wrapped and kept as the cause.
			throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_acquire_jms-xa-connection"), ex, true);
		}
		if (xaSession!=null)
			{
				XAResource resource = xaSession.getXAResource();
				if (resource!=null)
					return resource;
				else	
					throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_acquire_jms-xa-connection"), true);
			}
		else		
			// no session is there
			throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_acquire_jms-xa-connection"), true);
	}
	
	
	
	
    /**
     * releases the resources after commit or rollback
     */
	public void releaseResources(){
		// A failed session close is ignored, so the connection close below is still attempted.
		try{
			if (xaSession!=null)
				xaSession.close();
		}
		catch(JMSException e){}	
		
		
		if (!isContainerManaged ){
			
			try{
				if (xaConnection!=null)
					xaConnection.close();
			}
			catch(JMSException e){}
		}
	}
	
	
	
	
	/**
     * This method will be used to determine if the adapter can be migrated to another node within the cluster
     * @return true
     */
	public boolean supportsMigration(){
		// Returning true relies on the transient session being rebuilt lazily by getResource.
		return true;
	}
	

	public XAConnection getXaConnection() {
		return xaConnection;
	}

	public XASession getXaSession() {
		return xaSession;
	}
	
}
