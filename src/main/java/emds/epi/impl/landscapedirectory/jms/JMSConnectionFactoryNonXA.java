package emds.epi.impl.landscapedirectory.jms;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;

/**
 * <p>
 * Erzeugt synchrone JMS-Verbindungen fuer die bezogen auf die landscapePathElements definierten Broker
 * </p>
 * <p>
 * Die Implementierung erzeugt eine synchrone Verbindung f√ºr jede unterschiedliche Kombination aus Benutzer und Benutzerdaten. D.H. in die 
 * Verbindung werden nur Versendungen von Nachrichten zugelassen, die mit denselben Sicherheitsdaten gestartet wurden. Sollten also unterschiedliche
 * Benutzer versenden, werden, wenn diese die genauen gleichen Zugangsdaten haben, so wird die gleiche Verbindung verwendet.
 * </p>
 */
public class JMSConnectionFactoryNonXA extends JMSBaseConnectionFactory
{
    /**
     * Initialisiere die Fabrik.
     * @param environmentEntry Umgebungseintrag der die Konfiguration hierfuer definiert.
     * @throws EpiBaseException falls Fehler auftreten
     */
    public JMSConnectionFactoryNonXA(final EnvironmentEntry environmentEntry)
        throws EpiBaseException
    {
        // false makes the base class open non-XA connections and hand out transacted Queue or
        // Topic sessions. No transaction handler is involved.
        super(environmentEntry, false);
    }
}
