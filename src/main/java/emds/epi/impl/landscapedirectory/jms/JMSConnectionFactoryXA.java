package emds.epi.impl.landscapedirectory.jms;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.JMSTransport;
import emds.epi.decl.server.landscape.TransactionFactory;
import emds.epi.decl.server.landscape.TransactionHandler;

import javax.jms.JMSException;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueSession;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;
import javax.xml.namespace.QName;

/**
 * <p>
 * Erzeugt JMS-Verbindungen fuer die bezogen auf die landscapePathElements definierten Broker
 * </p>
 * <p>
 * Die Implementierung erzeugt eine synchrone Verbindung f√ºr jede unterschiedliche Kombination aus Benutzer und Benutzerdaten. D.H. in die 
 * Verbindung werden nur Versendungen von Nachrichten zugelassen, die mit denselben Sicherheitsdaten gestartet wurden. Sollten also unterschiedliche
 * Benutzer versenden, werden, wenn diese die genauen gleichen Zugangsdaten haben, so wird die gleiche Verbindung verwendet.
 * </p>
 */
public class JMSConnectionFactoryXA
    extends JMSBaseConnectionFactory
{
    /**
     * The entry's qualified name is the key under which the adapter is registered in the active
     * transaction. This keeps at most one adapter per factory per transaction.
     */
    private QName identifier;

    /**
     * Initialisiere die Fabrik.
     * @param environmentEntry Umgebungseintrag der die Konfiguration hierfuer definiert.
     * @throws EpiBaseException falls Fehler auftreten
     */
    public JMSConnectionFactoryXA(final EnvironmentEntry environmentEntry)
        throws EpiBaseException
    {
        super(environmentEntry, true);
        identifier = environmentEntry.getQualifiedName();
    }

    /** {@inheritDoc} */
    @Override
    public JMSTransport getTopicSession(NamedReference<Credential> userCredentials) throws JMSException, EpiBaseException
    {
        // Within one transaction, every call after the first reuses the registered adapter.
        // userCredentials only take effect on the first call, when a pooled session is fetched
        // from the base class.
        TransactionFactory transactionFactory = 
            (TransactionFactory)ServiceRegistry.getServiceInstance("TransactionFactory", TransactionFactory.class);
        TransactionHandler transaction = transactionFactory.getActiveTransaction();
        JMSQueueXAAdapter xaJMSResource =
            transaction.lookupResource(identifier, JMSQueueXAAdapter.class);

        if (xaJMSResource == null)
        {
            JMSTransport transport = super.getTopicSession(userCredentials);
            xaJMSResource =
                new JMSQueueXAAdapter(transport.getSettings(), transport.getConnection(XATopicConnection.class),
                    transport.getSession(XATopicSession.class), XATopicConnection.class);
            // Registering binds the XA connection and session to the transaction, so later calls
            // under the same identifier find it.
            transaction.registerResource(identifier, xaJMSResource);
        }

        return new JMSTransportImpl(xaJMSResource.getConnectionSettings(), this,
            xaJMSResource.getXaConnection(), xaJMSResource.getXaSession().getSession(), true);
    }

    /** {@inheritDoc} */
    @Override
    public JMSTransport getQueueSession(NamedReference<Credential> userCredentials) throws EpiBaseException, JMSException
    {
        // Same scheme as getTopicSession, under the same identifier, with queue interfaces for the
        // connection and session.
        TransactionFactory transactionFactory = 
            (TransactionFactory)ServiceRegistry.getServiceInstance("TransactionFactory", TransactionFactory.class);
        TransactionHandler transaction = transactionFactory.getActiveTransaction();
        JMSQueueXAAdapter xaJMSResource =
            transaction.lookupResource(identifier, JMSQueueXAAdapter.class);

        if (xaJMSResource == null)
        {
            JMSTransport transport = super.getQueueSession(userCredentials);
            xaJMSResource =
                new JMSQueueXAAdapter(transport.getSettings(), transport.getConnection(XAQueueConnection.class),
                    transport.getSession(XAQueueSession.class), XAQueueConnection.class);
            transaction.registerResource(identifier, xaJMSResource);
        }

        return new JMSTransportImpl(xaJMSResource.getConnectionSettings(), this,
            xaJMSResource.getXaConnection(), xaJMSResource.getXaSession().getSession(), true);
    }
}
