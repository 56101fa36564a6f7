package emds.epi.impl.landscapedirectory.jms;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.AuthenticationType;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.modell.security.PasswordAuthentication;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.event.EventAction;
import emds.epi.decl.server.event.EventSource;
import emds.epi.decl.server.event.EventType;
import emds.epi.decl.server.landscape.JMSTransport;
import emds.epi.decl.server.landscape.JMSTransportFactory;
import emds.epi.decl.server.landscape.LandscapeCleanup;
import emds.epi.decl.server.security.SecurityService;
import emds.epi.impl.landscapedirectory.BaseConnectionFactory;
import emds.util.EventHelper;
import emds.util.LogHelper;
import emds.util.xa.JMSConnectionFactory;
import emds.util.xa.JMSConnectionSettings;
import emds.util.xa.XADriverManager;

import java.util.HashMap;
import java.util.Map;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;

/**
 * <p>
 * Erzeugt JMS-Verbindungen fuer die bezogen auf die landscapePathElements definierten Broker
 * </p>
 * <p>
 * Die Implementierung erzeugt eine synchrone Verbindung f√ºr jede unterschiedliche Kombination aus Benutzer und Benutzerdaten. D.H. in die 
 * Verbindung werden nur Versendungen von Nachrichten zugelassen, die mit denselben Sicherheitsdaten gestartet wurden. Sollten also unterschiedliche
 * Benutzer versenden, werden, wenn diese die genauen gleichen Zugangsdaten haben, so wird die gleiche Verbindung verwendet.
 */
public abstract class JMSBaseConnectionFactory
    extends BaseConnectionFactory
    implements JMSTransportFactory, LandscapeCleanup
{
    /**
     * One ConnectionInfo is kept for each distinct settings object, separately for topics and
     * queues. Sharing between users therefore depends on how JMSConnectionSettings defines
     * equality.
     */
    private JMSConnectionFactory jmsConnectionFactory;
    private JMSConnectionSettings settings;
    private Map<JMSConnectionSettings, ConnectionInfo> topicConnectionMap;
    private Map<JMSConnectionSettings, ConnectionInfo> queueConnectionMap;
    private boolean useXA;
    private int poolSize;
    private long idletime;

    /**
     * Initialisiere die Fabrik.
     *
     * @param environmentEntry Umgebungseintrag der die Konfiguration hierfuer definiert.
     * @param useXA MQ-Verbindung mit transactionaler Unterstuetzung aufbauen falls true
     * @throws EpiBaseException falls Fehler auftreten
     */
    protected JMSBaseConnectionFactory(final EnvironmentEntry environmentEntry, boolean useXA)
        throws EpiBaseException
    {
        super(environmentEntry);

        topicConnectionMap = new HashMap<JMSConnectionSettings, ConnectionInfo>();
        queueConnectionMap = new HashMap<JMSConnectionSettings, ConnectionInfo>();
        // -1 means not configured. ConnectionInfo then creates sessions without a bound, and -1 is
        // passed on as the expiration.
        poolSize = -1;
        idletime = -1;

        this.useXA = useXA;

        // The entry must be a JMSConfiguration. These base settings are the template for every
        // credential-specific copy.
        settings = ((JMSConfiguration) environmentEntry).getSettings();

        // The driver factory is chosen once from the base settings and is used for every user's
        // connection.
        jmsConnectionFactory = XADriverManager.getJMSFactory(settings);

        // Values are parsed with Integer.parseInt, so a non-numeric value makes the constructor
        // throw NumberFormatException.
        if (settings.getAdditionProperties().containsKey("emds.pool.size"))
            poolSize = Integer.parseInt(settings.getAdditionProperties().get("emds.pool.size"));

        // The idle time is given in seconds. For example, "30" becomes 30000 ms. The
        // multiplication is done in int, so values above 2147483 wrap before widening to long.
        if (settings.getAdditionProperties().containsKey("emds.pool.idletime"))
            idletime = Integer.parseInt(settings.getAdditionProperties().get("emds.pool.idletime")) * 1000;

    }

    /**
     * Returns the base settings when there are no credentials or no password data. Otherwise it
     * returns a copy with user and password replaced, which leaves the base settings unchanged.
     * The result is the map key for the cached connection.
     */
    private JMSConnectionSettings prepareSettings(NamedReference<Credential> userCredentials)
        throws EpiBaseException
    {
        if (userCredentials != null)
        {
            SecurityService securityService =
                (SecurityService) ServiceRegistry.getServiceInstance("SecurityService", SecurityService.class);
            PasswordAuthentication passwordData =
                (PasswordAuthentication) securityService.getAuthenticationData(AuthenticationType.PASSWORD, userCredentials);
            if (passwordData != null)
            {
                JMSConnectionSettings newSettings = new JMSConnectionSettings(settings);
                newSettings.setBrokerUser(passwordData.getUserName());
                newSettings.setBrokerPassword(passwordData.getPassword());
                return newSettings;
            }
        }

        return settings;
    }

    /**
     * Zerstoert alle Verbindungen und beendet den Betrieb.
     */
    public synchronized void releaseAll()
    {
        // Releases every connection but leaves the map entries in place. invalidateAll also clears
        // the maps.
        for (ConnectionInfo ci : topicConnectionMap.values())
            ci.releaseAll();

        for (ConnectionInfo ci : queueConnectionMap.values())
            ci.releaseAll();
    }

    /**
     * Bereinigt die Resourcen (z.B. nach einem Konfigurationswechsel).
     */
    public synchronized void invalidateAll()
    {
        for (ConnectionInfo ci : topicConnectionMap.values())
            ci.releaseAll();

        topicConnectionMap.clear();

        for (ConnectionInfo ci : queueConnectionMap.values())
            ci.releaseAll();

        queueConnectionMap.clear();
    }

    /**
     * Invalidiert die zu den Zugangsdaten passende Verbindung
     *
     * @param targetSettings die Zugangsdaten, zu der die Verbindung geloescht werden soll
     */
    protected synchronized void invalidateTopicConnection(JMSConnectionSettings targetSettings)
    {
        // Removes the entry before releasing it. Under the lock, no other request can then pick up
        // a released connection. The containsKey check avoids calling releaseAll on null.
        if (topicConnectionMap.containsKey(targetSettings))
            topicConnectionMap.remove(targetSettings).releaseAll();
    }

    /**
     * Invalidiert die zu den Zugangsdaten passende Verbindung
     *
     * @param targetSettings die Zugangsdaten, zu der die Verbindung geloescht werden soll
     */
    protected synchronized void invalidateQueueConnection(JMSConnectionSettings targetSettings)
    {
        if (queueConnectionMap.containsKey(targetSettings))
            queueConnectionMap.remove(targetSettings).releaseAll();
    }

    /**
     * Liefert eine verbundene JMSTopicSession.
     *
     * @param userCredentials - die Zugangsdaten
     * @return eine Session.
     * @throws JMSException Falls ein Fehler in der JMS-Schicht auftritt.
     * @throws EpiBaseException Falls ein Fehler im EPI auftritt.
     */
    public synchronized JMSTransport getTopicSession(NamedReference<Credential> userCredentials)
        throws JMSException, EpiBaseException
    {
        final JMSConnectionSettings targetSettings = prepareSettings(userCredentials);

        TopicConnection connection = null;

        // A connection is opened only for settings not yet cached. The exception listener is set
        // before start().
        if (!topicConnectionMap.containsKey(targetSettings))
        {
            if (useXA)
            {
                connection =
                    jmsConnectionFactory.createXAConnection(targetSettings, XATopicConnection.class);
            }
            else
            {
                connection =
                    jmsConnectionFactory.createNonXAConnection(targetSettings, TopicConnection.class);
            }

            topicConnectionMap.put(targetSettings, new ConnectionInfo(false, connection, poolSize, idletime,
                useXA ? XATopicSession.class : TopicSession.class));

            try
            {
                // zerstoert die Verbindung im Fehlerfall
                connection.setExceptionListener(new ExceptionListener()
                {
                    // Runs on a provider thread. The invalidate call is synchronized, so it waits for
                    // a running request and then drops the connection. The next request opens a fresh
                    // one.
                    public void onException(JMSException jmsException)
                    {
                        handleJMSException(jmsException);

                        invalidateTopicConnection(targetSettings);
                    }
                });

                connection.start();
            } catch (JMSException e)
            {
                // A connection that did not start is dropped, so the next call opens a new one.
                invalidateTopicConnection(targetSettings);
                throw e;
            }
        }

        ConnectionInfo connectInfo = topicConnectionMap.get(targetSettings);

        try
        {
            return new JMSTransportImpl(targetSettings, this, connectInfo.getConnection(), connectInfo.aquireSession(), false);
        } catch (JMSException e)
        {
            // If no session can be obtained, the whole connection is dropped so the next call
            // reconnects. The original exception is rethrown unchanged.
            invalidateTopicConnection(targetSettings);
            throw e;
        }
    }

    /**
     * Liefert eine verbundene JMSQueueSession.
     *
     * @param userCredentials - die Zugangsdaten
     * @return die Session
     * @throws JMSException falls ein Fehler in der JMS-Schicht auftritt.
     * @throws EpiBaseException falls ein Fehler im EPI-Bereich auftritt.
     */
    public synchronized JMSTransport getQueueSession(NamedReference<Credential> userCredentials)
        throws EpiBaseException, JMSException
    {
        final JMSConnectionSettings targetSettings = prepareSettings(userCredentials);

        QueueConnection connection = null;
        if (!queueConnectionMap.containsKey(targetSettings))
        {
            if (useXA)
            {
                connection =
                    jmsConnectionFactory.createXAConnection(targetSettings, XAQueueConnection.class);
            }
            else
            {
                connection =
                    jmsConnectionFactory.createNonXAConnection(targetSettings, QueueConnection.class);
            }

            queueConnectionMap.put(targetSettings, new ConnectionInfo(true, connection, poolSize, idletime,
                useXA ? XAQueueSession.class : QueueSession.class));

            try
            {
                // zerstoert die Verbindung im Fehlerfall
                connection.setExceptionListener(new ExceptionListener()
                {
                    public void onException(JMSException jmsException)
                    {
                        handleJMSException(jmsException);

                        invalidateQueueConnection(targetSettings);
                    }
                });

                connection.start();
            } catch (JMSException e)
            {
                // Invalidiert die Verbindung
                invalidateQueueConnection(targetSettings);
                throw e;
            }
        }

        ConnectionInfo connectInfo = queueConnectionMap.get(targetSettings);

        try
        {
            return new JMSTransportImpl(targetSettings, this, connectInfo.getConnection(), connectInfo.aquireSession(), false);
        } catch (JMSException e)
        {
            // Invalidiert die Verbindung
            invalidateQueueConnection(targetSettings);
            throw e;
        }
    }

    /**
     * Logs the failure and raises an error event with the entry's scenario context. It does not
     * rethrow, which keeps the listener path going on to invalidation.
     */
    private void handleJMSException(final Exception e)
    {
        LogHelper.logError("JMS-Connection-Failed: ", e);
        EventHelper.logException(EventType.ERROR, EventSource.CHANNEL_INSTANCE, EventAction.UNDEFINED,
            "JMS-Endpoint signaled an connection error: " + environmentEntry.getName(), EventHelper.createScenarioContext(
                environmentEntry.getName(), environmentEntry.getProcessScenarioID(),
                EventHelper.createElementContext(environmentEntry.getReference()), null), EventHelper.createFromThrowable(
                environmentEntry.getName(), e));
    }

    /** {@inheritDoc} */
    public Topic getTopic(final JMSTransport connection)
        throws JMSException
    {
        return jmsConnectionFactory.getTopic(connection);
    }

    /** {@inheritDoc} */
    public Queue getQueue(JMSTransport connection)
        throws JMSException
    {
        return jmsConnectionFactory.getQueue(connection);
    }

}
