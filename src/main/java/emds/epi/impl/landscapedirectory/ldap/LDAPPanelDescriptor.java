/*
 * Edits an LDAP connection entry as one wizard screen. init links the screen after the previous
 * one, keeps the LDAPData entry and fills the trustee choices, so it must run before onActivate,
 * which copies the entry's values into the six fields. checkInputFields vets the factory class and
 * the port text. onDeactivate then writes the fields back into the same entry, while getEntry
 * builds a separate LDAPData from them and leaves the kept entry unchanged. Both parse the port
 * without catching, so they rely on a passed check.
 */
package emds.epi.impl.landscapedirectory.ldap;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.security.CredentialType;
import emds.epi.decl.server.landscape.entries.LDAPData;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;
import emds.util.LocalizedStringRepository;
import emds.util.swing.JSecurityComboBox;
import emds.util.swing.JStringComboBox;

import java.awt.Component;

import javax.naming.spi.InitialContextFactory;
import javax.swing.JTextField;

/**
 * configuration screen for LDAP-connections.
 */
public class LDAPPanelDescriptor extends EntryPanelDescriptor {

    private LDAPData config;
    private JTextField factory = new JTextField(20);
    private JTextField host = new JTextField();
    private JTextField port = new JTextField();
    /**
     * The item position is what gets stored: index 0 means no transport security and is saved as a
     * null protocol, and index 1 is saved as "ssl".
     */
    private JStringComboBox protocol = new JStringComboBox(new String[]{STANDARD_SECURITY, SSL_SECURITY});
    private JStringComboBox authentication;
    private JSecurityComboBox userCredentials = new JSecurityComboBox(CredentialType.TRUSTED_SERVER);
    /**
     * Both labels are static, so they are set when the class loads. That happens before the
     * instance initializer of protocol reads them, even though they are declared below it.
     */
    static final String STANDARD_SECURITY = LocalizedStringRepository.get("description.no_transport_layer_security");
    static final String SSL_SECURITY = LocalizedStringRepository.get("description.transport_layer_security_(ssl)");

    public LDAPPanelDescriptor() {
        super("LDAPPanel");
        // Index 0 is "simple" and index 1 is "GSSAPI". onActivate selects by this position, while
        // onDeactivate and getEntry save the item's text.
        authentication = new JStringComboBox(new String[]{"simple", "GSSAPI"});
    }

    public void init(LinkedPanelDescriptor prev, EnvironmentEntry entry, ProcessScenario scenario) {
        this.setPrev(prev);
        if (prev != null) {
            prev.setNext(this);
        }
        config = (LDAPData) entry;
        // The trustee choices come from the scenario and must exist before onActivate selects the
        // entry's trustee by reference.
        userCredentials.initialize(scenario, LocalizedStringRepository.get("description.no_trustee"));
    }

    public Component getPanelComponent() {
        FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref:grow", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.append(LocalizedStringRepository.get("description.factory_class"), factory);
        builder.append(LocalizedStringRepository.get("description.host/ip"), host);
        builder.append(LocalizedStringRepository.get("description.port"), port);
        builder.append(LocalizedStringRepository.get("description.security_protocol"), protocol);
        builder.append(LocalizedStringRepository.get("description.security_authetication"), authentication);
        builder.append(LocalizedStringRepository.get("description.trusted_server"), userCredentials);
        return builder.getPanel();
    }

    public String getTitle() {
        return LocalizedStringRepository.get("description.ldap_connection_settings");
    }

    public void onActivate() {
        factory.setText(config.getFactory());
        host.setText(config.getHost());
        port.setText(Integer.toString(config.getPort()));
        // Any non-null protocol selects the SSL item, not only "ssl".
        protocol.setSelectedIndex((config.getSecurityProtocol() != null) ? 1 : 0);
        // A null or "simple" value selects index 0. Any other text selects index 1, so "GSSAPI"
        // gives 1.
        authentication.setSelectedIndex((config.getSecurityAuthentication() != null && !config.getSecurityAuthentication().equals("simple")) ? 1 : 0);
        userCredentials.selectByReference(config.getTrustee());
    }

    /**
     * The factory class must be loadable from this classpath and must implement
     * InitialContextFactory. Empty or unknown text ends in ClassNotFoundException and returns
     * false, as does a port that is no int.
     */
    public boolean checkInputFields() {
        try {
            Class<?> cls = Class.forName(factory.getText());
            // Rejects a class that loads but does not implement InitialContextFactory, e.g.
            // java.lang.String.
            if (!InitialContextFactory.class.isAssignableFrom(cls)) {
                showError("class " + factory.getText() + " is no context factory");
                return false;
            }
            String securityProtocol = (protocol.getSelectedIndex() == 0) ? null : "ssl";
            if (securityProtocol != null && securityProtocol.length() > 0) {
                if (!securityProtocol.equals("ssl")) {
                    showError("invalid security protocol " + securityProtocol);
                    return false;
                }
            }
            // onDeactivate and getEntry parse the port, so it must be a plain int.
            Integer.parseInt(port.getText());
            return true;
        } catch (ClassNotFoundException cnfe) {
            showError(cnfe);
            return false;
        } catch (NumberFormatException nfe) {
            // The message shows the port text as typed, e.g. "80a".
            showError(LocalizedStringRepository.get("error.invalid_integer_value_{0}", new Object[] { port.getText() }));
            return false;
        }
    }

    public void onDeactivate() {
        config.setFactory(factory.getText());
        config.setHost(host.getText());
        config.setPort(Integer.parseInt(port.getText()));
        // Index 0 saves a null protocol and index 1 saves "ssl", which is the only non-empty value
        // LDAPValidator accepts.
        config.setSecurityProtocol((protocol.getSelectedIndex() == 0) ? null : "ssl");
        config.setTrustee(userCredentials.getSelectedReference());
        // Saves the item text, "simple" or "GSSAPI", which onActivate maps back to an index.
        config.setSecurityAuthentication(authentication.getSelectedItem().toString());
    }

    public String getTaskDescription() {
        return LocalizedStringRepository.get("description.specify_the_ldap-connection_properties");
    }

    @Override
    public EnvironmentEntry getEntry() {
        // Creates a fresh entry with the fixed arguments "N/A" and 0L. Only its type name is taken
        // from the kept entry; every other value comes from the fields, read just as onDeactivate
        // reads them.
        LDAPData entry = new LDAPData("N/A", 0L);
        entry.setEntryTypeName(config.getEntryTypeName());
        entry.setFactory(factory.getText());
        entry.setHost(host.getText());
        entry.setPort(Integer.parseInt(port.getText()));
        entry.setSecurityProtocol((protocol.getSelectedIndex() == 0) ? null : "ssl");
        entry.setTrustee(userCredentials.getSelectedReference());
        entry.setSecurityAuthentication(authentication.getSelectedItem().toString());
        return entry;
    }
}
