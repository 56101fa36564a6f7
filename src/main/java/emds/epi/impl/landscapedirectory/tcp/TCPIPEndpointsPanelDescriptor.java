/*
 * Edits the port, connection count, timeouts and security settings of a TCP endpoint entry as one
 * wizard screen. init links the screen after the previous one and keeps both the entry and the
 * scenario. onActivate needs the scenario to set up the security sub-panel while it copies the
 * entry's numbers into text fields. checkInputFields accepts each numeric field when it is blank
 * or parses as an int. toInt then turns blank into 0, both for onDeactivate, which writes into the
 * kept entry, and for getEntry, which builds a separate one.
 */
package emds.epi.impl.landscapedirectory.tcp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;
import emds.util.LocalizedStringRepository;
import emds.util.ssl.SecurityProtocol;
import emds.util.swing.SimpleAuthenticationPanel;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Wizard screen for sub panel to configure a TCPEndpoint entry.
 *
 */
public class TCPIPEndpointsPanelDescriptor extends EntryPanelDescriptor {
    private JTextField connectionsField;
    private JTextField portField = new JTextField(6);
    private JTextField connectionTimeout;
    private JTextField idleTime;
    private JComboBox protocolBox;
    private SimpleAuthenticationPanel authPanel;
    private ProcessScenario scenario;
    private TCPEndpointData config;

    /**
     * @param id
     */
    public TCPIPEndpointsPanelDescriptor(String id) {
        super(id);
        this.connectionsField = new JTextField(6);
        this.connectionTimeout = new JTextField(6);
        this.idleTime = new JTextField(6);
        // Offers each SecurityProtocol constant; the same box instance is passed to the security
        // sub-panel.
        this.protocolBox = new JComboBox(SecurityProtocol.values());
        this.authPanel = new SimpleAuthenticationPanel(protocolBox);
    }

    public TCPIPEndpointsPanelDescriptor() {
        this("TCPIPEndpointsPanel");
    }

    @Override
    public void init(LinkedPanelDescriptor prev, EnvironmentEntry entry, ProcessScenario scenario) {
        this.setPrev(prev);
        if (prev != null) {
            prev.setNext(this);
        }
        this.config = (TCPEndpointData) entry;
        this.scenario = scenario;
    }

    @Override
    public Component getPanelComponent() {
        FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref:grow", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.append(LocalizedStringRepository.get("description.port"), portField);

        builder.append(LocalizedStringRepository.get("description.simultaneous_connections"), connectionsField);

        builder.append(LocalizedStringRepository.get("description.connect_timeout_(second,_0_=_infinite)"), connectionTimeout);

        builder.append(LocalizedStringRepository.get("description.max_idle_time_(second,_0_=_infinite)"), idleTime);

        builder.append(LocalizedStringRepository.get("description.protocol"), protocolBox);
        builder.append(LocalizedStringRepository.get("description.security"), authPanel);

        return builder.getPanel();
    }

    @Override
    public String getTitle() {
        return LocalizedStringRepository.get("description.tcp/ip_endpoints_settings");
    }

    @Override
    public void onActivate() {
        // config->GUI
        this.connectionsField.setText(Integer.toString(config.getConnection()));
        this.portField.setText(Integer.toString(config.getPort()));

        connectionTimeout.setText(Integer.toString(config.getConnectionTimeout()));
        this.idleTime.setText(Integer.toString(config.getIdleTimeout()));
        // Uses the scenario kept by init, so init must run first.
        this.authPanel.init(scenario, config.getProtocol(), config.isAuthenticated(), config.getTrustedSigner(), config.isSendAcceptedIssuers());
    }

    private boolean checkIntValue(String value) {
        // The text is trimmed first, so " 80 " passes, and whitespace-only text counts as blank
        // and passes too.
        String str = value.trim();
        if (str.isEmpty()) {
            return true;
        }

        try {
            // Only whether the text parses matters here. Negative values such as "-5" pass and are
            // left to the validator's above-zero checks for port and connections.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            // The message shows the untrimmed text as typed.
            showError(LocalizedStringRepository.get("error.invalid_integer_value_{0}", new Object[]{value}));
            return false;
        }
    }

    @Override
    public boolean checkInputFields() {
        // The fields are checked in this order and the first bad one stops the check, so only one
        // error is shown at a time.
        if (!checkIntValue(connectionsField.getText())) {
            return false;
        }
        if (!checkIntValue(portField.getText())) {
            return false;
        }
        if (!checkIntValue(connectionTimeout.getText())) {
            return false;
        }
        if (!checkIntValue(idleTime.getText())) {
            return false;
        }
        return true;
    }

    private static int toInt(String value) {
        String str = value.trim();

        if (str.isEmpty()) {
            // Blank becomes 0. The timeout labels describe 0 as infinite, while for port and
            // connections the validator rejects it.
            return 0;
        } else {
            // Relies on an earlier checkInputFields; unchecked text would throw
            // NumberFormatException here.
            return Integer.parseInt(str);
        }
    }

    @Override
    public void onDeactivate() {
        // GUI->config
        this.config.setConnection(toInt(this.connectionsField.getText()));
        this.config.setPort(toInt(this.portField.getText()));
        config.setConnectionTimeout(toInt(connectionTimeout.getText()));
        config.setIdleTimeout(toInt(idleTime.getText()));
        // Unlike getEntry, this copies all four security values whatever protocol is chosen.
        config.setProtocol(authPanel.getProtocol());
        config.setAuthenticated(authPanel.isAuthenticate());
        config.setTrustedSigner(authPanel.getTrustedSigner());
        config.setSendAcceptedIssuers(authPanel.isSendAcceptedIssuers());
    }

    @Override
    public String getTaskDescription() {
        return LocalizedStringRepository.get("description.define_base_settings_for_tcp/ip_endpoint");
    }

    public TCPEndpointData getConfig() {
        return config;
    }

    /**
     * @return the entry created by this panel descriptor
     */
    @Override
    public EnvironmentEntry getEntry() {
        // Creates a fresh entry with the fixed arguments "N/A" and 0L; only its type name comes
        // from the kept entry.
        TCPEndpointData entry = new TCPEndpointData("N/A", 0L);
        entry.setEntryTypeName(config.getEntryTypeName());

        entry.setPort(toInt(this.portField.getText()));
        entry.setConnection(toInt(this.connectionsField.getText()));

        entry.setConnectionTimeout(toInt(this.connectionTimeout.getText()));
        entry.setIdleTimeout(toInt(this.idleTime.getText()));
        SecurityProtocol protocol = authPanel.getProtocol();
        entry.setProtocol(protocol);

        // Authentication, trusted signer and sending accepted issuers are copied only for a
        // secured protocol. With plain TCP they keep the new entry's defaults.
        if (protocol != SecurityProtocol.TCP) {
            entry.setAuthenticated(authPanel.isAuthenticate());
            entry.setTrustedSigner(authPanel.getTrustedSigner());
            entry.setSendAcceptedIssuers(authPanel.isSendAcceptedIssuers());
        }

        return entry;
    }

    @Override
    public boolean isTestable() {
        return false;
    }
}
