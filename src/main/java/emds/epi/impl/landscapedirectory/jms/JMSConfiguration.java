package emds.epi.impl.landscapedirectory.jms;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.data.LandscapeEntryValue;
import emds.util.xa.JMSConnectionSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Verbindungsdaten fuer einen JMS-Server.
 */
public class JMSConfiguration
    extends EnvironmentEntry
{

    private String driverClass;
    private String brokerUrl;
    private String userName;
    private String password;
    private String destination;
    private Map<String, String> additionProperties;

    /**
     * Initialisiert das Objekt.
     *
     * @param processSenarioID die ID des Szenarios, zu dem der Umgebungseintrag gehoert
     * @param ID die ID des Umgebungseintrags
     */
    public JMSConfiguration(final String processSenarioID, final long ID)
    {
        // Starts with an empty map. setAdditionProperties and copyState replace it, and the setter
        // may make it null, hence the null checks below.
        super(processSenarioID, ID);

        additionProperties = new HashMap<String, String>();
    }

    /** {@inheritDoc} */
    @Override
    public void copyState(final EnvironmentEntry target)
        throws EpiBaseException
    {
        // The target must be a JMSConfiguration. It gets its own HashMap, so later changes on
        // either side do not affect the other. A null source map gives an empty target map.
        super.copyState(target);

        final JMSConfiguration targetEntry = (JMSConfiguration) target;
        targetEntry.driverClass = driverClass;
        targetEntry.brokerUrl = brokerUrl;
        targetEntry.userName = userName;
        targetEntry.password = password;
        targetEntry.destination = destination;
        targetEntry.additionProperties = new HashMap<String, String>();

        if (additionProperties != null)
            targetEntry.additionProperties.putAll(additionProperties);
    }

    /**
     * Liefert den Teil des Systemdatenfeldes, das die Adressierungsinformationen enthaelt
     * 
     * @return Teil des Systemdatenfeldes, das die Adressierungsinformationen enthaelt
     */
    public String getAddressInfo()
    {
        // Joins broker and destination with '/', leaving out null parts but always keeping the
        // slash. For example, broker "b" and destination "d" give "b/d", and both null give "/".
        StringBuilder builder = new StringBuilder();

        if (brokerUrl != null)
            builder.append(brokerUrl);

        builder.append('/');

        if (destination != null)
            builder.append(destination);

        return builder.toString();
    }

    /**
     * {@inheritDoc}
     */
    public void intAddProperties(List<LandscapeEntryValue> props)
        throws EpiBaseException
    {

        // These property names must match the names checked in intSetProperties, or the values
        // will not be read back. Only the Password entry has the last flag set to true.
        props.add(new LandscapeEntryValue("Driver", driverClass, "", 0, false));
        props.add(new LandscapeEntryValue("Broker URL", brokerUrl, "", 0, false));
        props.add(new LandscapeEntryValue("Destination", destination, "", 0, false));
        props.add(new LandscapeEntryValue("User", userName, "", 0, false));
        props.add(new LandscapeEntryValue("Password", password, "", 0, true));

        if (additionProperties != null)
        {
            Iterator<Entry<String, String>> it = additionProperties.entrySet().iterator();

            while (it.hasNext())
            {
                final Entry<String, String> eVal = it.next();

                // Additional properties follow the fixed ones. Their order is the HashMap
                // iteration order, which is unspecified.
                props.add(new LandscapeEntryValue(eVal.getKey(), eVal.getValue(),
                    "Additional property",
                    0, false));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void intSetProperties(List<LandscapeEntryValue> properties, int mode)
        throws EpiBaseException
    {

        // Names are compared exactly, with case. Unknown names are ignored. Additional properties
        // are only updated for keys already present, never added, and the mode argument is not
        // read.
        for (LandscapeEntryValue value : properties)
        {
            if (value.getName().equals("Driver"))
                setDriverClass(value.getValue());

            if (value.getName().equals("Destination"))
                setDestination(value.getValue());

            if (value.getName().equals("Broker URL"))
                setBrokerUrl(value.getValue());

            if (value.getName().equals("User"))
                setUserName(value.getValue());

            if (value.getName().equals("Password"))
                setPassword(value.getValue());

            if ((additionProperties != null) && (additionProperties.containsKey(value.getName())))
                additionProperties.put(value.getName(), value.getValue());
        }
    }

    /**
     * Liefert die Klasse fuer den Treiber
     *
     * @return Klasse für den Treiber
     */
    public String getDriverClass()
    {
        return driverClass;
    }

    /**
     * Setzt die Klasse fuer den Treiber
     *
     * @param driverClass die Treiberklasse
     */
    public void setDriverClass(final String driverClass)
    {
        this.driverClass = driverClass;
    }

    /**
     * Liefert dieAdresse fuer den JMS-Broker
     *
     * @return Adresse f√ºr den JMS-Broker
     */
    public String getBrokerUrl()
    {
        return brokerUrl;
    }

    /**
     * Setzt die Adresse fuer den JMS-Broker
     *
     * @param brokerUrl die Adresse fuer den JMS-Broker
     */
    public void setBrokerUrl(final String brokerUrl)
    {
        this.brokerUrl = brokerUrl;
    }

    /**
     * Liefert den Benutzernamen, mit dem die Verbindung aufgebaut wird.
     *
     * @return der Benutzernamen, mit dem die Verbindung aufgebaut wird
     */
    public String getUserName()
    {
        return userName;
    }

    /**
     * Setzt den Benutzernamen, mit dem die Verbindung aufgebaut wird.
     *
     * @param userName der Benutzernamen, mit dem die Verbindung aufgebaut wird
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * Liefert das Passwort, mit dem die Verbindung aufgebaut wird.
     *
     * @return das Passwort, mit dem die Verbindung aufgebaut wird
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Setzt das Passwort, mit dem die Verbindung aufgebaut wird.
     *
     * @param password das Passwort, mit dem die Verbindung aufgebaut wird
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Liefert das Ziel an das gesendet wird
     *
     * @return Ziel an das gesendet wird
     */
    public String getDestination()
    {
        return destination;
    }

    /**
     * Setzt das Ziel an das gesendet
     *
     * @param destination Ziel an das gesendet wird
     */
    public void setDestination(String destination)
    {
        this.destination = destination;
    }

    /**
     * Liefert die Liste an weiteren Eigenschaften
     *
     * @return Liste an weiteren Eigenschaften
     */
    public Map<String, String> getAdditionProperties()
    {
        // Returns the live map, not a copy. It may be null if the setter stored null.
        return additionProperties;
    }

    /**
     * Setzt die Liste an weiteren Eigenschaften
     *
     * @param additionProperties Liste an weiteren Eigenschaften
     */
    public void setAdditionProperties(Map<String, String> additionProperties)
    {
        this.additionProperties = additionProperties;
    }

    /**
     * Liefert die Daten als Settings-Objekt.
     * 
     * @return die Daten als Settings-Objekt
     */
    public JMSConnectionSettings getSettings()
    {
        // Builds a new settings object on every call. The user name maps to the broker user and
        // the password to the broker password.
        JMSConnectionSettings settings = new JMSConnectionSettings();

        settings.setAdditionProperties(getAdditionProperties());
        settings.setBrokerUrl(getBrokerUrl());
        settings.setDestination(getDestination());
        settings.setDriverClass(getDriverClass());
        settings.setBrokerPassword(getPassword());
        settings.setBrokerUser(getUserName());

        return settings;
    }
}
