package emds.epi.impl.landscapedirectory.jms;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.impl.util.ResourceHelper;
import emds.util.DirectResourcePoolImpl;
import emds.util.LocalizedStringRepository;
import emds.util.LogHelper;
import emds.util.ResourceFactory;
import emds.util.ResourcePool;
import emds.util.ResourcePoolImpl;

import java.lang.reflect.Proxy;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.XAConnection;
import javax.jms.XAQueueConnection;
import javax.jms.XATopicConnection;

/**
 * Repraesentiert eine JMS-Verbindung und haelt einen Pool aus JMS-Sessions, die ueber diese Verbindung laufen.
 */
public class ConnectionInfo
    implements ResourceFactory<Session, Connection>
{
    /**
     * With transacted sessions JMS ignores the acknowledge mode, so this placeholder is never used
     * for acknowledgement.
     */
    static final int ACK_UNDEFINED = -1;
    final static boolean TRANSACTED = true;
    private Connection connection;
    private Class< ? extends Session> sessionType;
    private ResourcePool<Session, Connection> sessionPool;
    private boolean isQueue;
    private boolean isXA;

    /**
     * Initialisiert eine Verbindung.
     * @param isQueue ob die Verbindung fuer eine Queue oder ein Topic erzeugt werden soll
     * @param connection die Verbindung
     * @param poolSize die Groesse des Pools fuer Sessions
     * @param idleTime die Zeit der Inaktivitaet, nach der eine Session freigegeben wird
     * @param sessionType ein Klasse, die das Interface {@link Session} implementiert
     * @throws EpiBaseException falls ein Fehler aufgetreten ist
     */
    public ConnectionInfo(boolean isQueue, Connection connection, int poolSize, long idleTime,
        Class< ? extends Session> sessionType)
        throws EpiBaseException
    {
        this.isQueue = isQueue;
        this.connection = connection;
        this.sessionType = sessionType;

        // XA handling depends on the runtime type of the connection, not on sessionType.
        if (connection instanceof XAConnection)
            isXA = true;
        else
            isXA = false;

        // A size of 0 or less, including the factory default of -1, creates sessions on demand
        // without a bound.
        if (poolSize > 0) // legt einen Pool mit begrenzter Groesse an
            sessionPool =
                new ResourcePoolImpl<Session, Connection>(poolSize, this, connection);
        else
            // erzeugt die Resourcen on-the-fly
            sessionPool = new DirectResourcePoolImpl<Session, Connection>(this, connection);

        sessionPool.initialize(1, connection);

        // idleTime is in milliseconds when it comes from the factory, or -1 when not configured.
        sessionPool.setExpiration(idleTime);
    }

    /**
     * Liefert die Verbindung.
     * @return die Verbindung
     */
    public Connection getConnection()
    {
        return connection;
    }

    /**
     * Zerstoert die Verbindung mitsamt Session-Pool
     */
    public void releaseAll()
    {
        // The pool closes first, so its sessions are freed while the connection still exists. The
        // connection is then stopped and closed.
        sessionPool.close();
        try
        {
            connection.stop();
        } catch (JMSException e)
        {
            LogHelper.logError("Failed to stop jms connection", e);
        }

        ResourceHelper.close(connection);
    }

    /**
     * Erzeugt eine neue Session.
     * @param configElement die zur Verbindung zugehoerige Resource
     */
    public Session createResource(Connection configElement, boolean isInit)
        throws EpiBaseException
    {
        try
        {
            // The casts need the connection to implement the interface that matches isQueue and
            // isXA. A mismatch throws ClassCastException, which is not wrapped below.
            if (isQueue)
                if (isXA)
                    return ((XAQueueConnection) connection).createXAQueueSession();
                else
                    // Transaktionssession, Blockweise Bestaetigung
                    return ((QueueConnection) connection).createQueueSession(TRANSACTED, ACK_UNDEFINED);
            else if (isXA)
                return ((XATopicConnection) connection).createXATopicSession();
            else
                // Transaktionssession, Blockweise Bestaetigung
                return ((TopicConnection) connection).createTopicSession(TRANSACTED, ACK_UNDEFINED);
        } catch (JMSException e)
        {
            throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_create_session"), e, true);
        }
    }

    @Override
    public void freeResource(Session resource)
    {
        // liesst die geschlossene Session aus dem Proxy
        if (resource instanceof SessionProxy)
        {
            SessionProxy sessionProxy = (SessionProxy)Proxy.getInvocationHandler(resource);
            resource = sessionProxy.getInner();
        }
        
        ResourceHelper.close(resource);
    }

    /**
     * Leiht eine Session aus
     * @return die Session
     * @throws JMSException falls ein Fehler aufgetreten ist
     * @throws EpiBaseException falls ein Fehler aufgetreten ist
     */
    public Session aquireSession()
        throws JMSException, EpiBaseException
    {
        // The pooled session is taken first and then wrapped in a dynamic proxy that implements
        // only sessionType. Callers can cast the result only to that interface. If aquireResource
        // throws, no proxy is created.
        return sessionType.cast(Proxy.newProxyInstance(sessionType.getClassLoader(), new Class[]
        {
            sessionType
        }, new SessionProxy(sessionPool, sessionPool.aquireResource())));
    }
}
