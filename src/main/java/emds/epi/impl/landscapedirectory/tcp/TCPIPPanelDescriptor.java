/*
 * Swing wizard page for editing a TCP/IP environment entry. init links the page into the chain of
 * panel descriptors and stores the TCPData and scenario. onActivate copies the entry into the
 * host, port, protocol, credential and certificate widgets, and onDeactivate writes them back into
 * that same TCPData. getEntry instead builds a fresh TCPData from the widgets. Listeners on the
 * protocol box and two check boxes keep the security widgets enabled only when a non-TCP protocol
 * and user authentication are chosen.
 */
package emds.epi.impl.landscapedirectory.tcp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.security.CredentialType;
import emds.epi.decl.server.landscape.entries.TCPData;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;
import emds.util.LocalizedStringRepository;
import emds.util.ssl.SecurityProtocol;
import emds.util.swing.JSecurityComboBox;
import emds.util.swing.JXFormTaskPane;
import emds.util.swing.SecurityProtocolPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class TCPIPPanelDescriptor extends EntryPanelDescriptor implements ItemListener, ActionListener {

    private ProcessScenarioReader scenario;
    /**
     * The entry is edited in place: init sets it, onActivate reads it and onDeactivate overwrites
     * it. onActivate, onDeactivate and getEntry all dereference it, so init must run before any of
     * them.
     */
    private TCPData config;
    private JTextField host;
    private JTextField portField;
    private JComboBox protocolBox;
    private JCheckBox authenticateBox;
    private JSecurityComboBox userCredentials;
    private SecurityProtocolPanel securityProtocolPanel;
    private JSecurityComboBox trustedServer;
    private JSecurityComboBox trustedSigner;
    private JTextArea allowedCipherSuites;
    private JCheckBox checkCertificateChain;
    private JCheckBox checkCertificateValidity;
    private JCheckBox checkCiphers;
    private Box cipherBox;
    private JXFormTaskPane certificateSettings;


    public TCPIPPanelDescriptor( String panelName ) {
        super( panelName );
        host = new JTextField();
        portField = new JTextField();
        // Offers every SecurityProtocol constant; the item listener registered next recomputes
        // widget enablement on each new selection.
        protocolBox = new JComboBox( SecurityProtocol.values() );
        protocolBox.addItemListener( this );
        userCredentials = new JSecurityComboBox( CredentialType.TECHNICAL_LOGIN );
        trustedServer   = new JSecurityComboBox( CredentialType.TRUSTED_SERVER );
        trustedSigner   = new JSecurityComboBox( CredentialType.TRUSTED_SERVER );
        authenticateBox = new JCheckBox();
        authenticateBox.addActionListener( this );
        // The protocol box, authenticate check box and credential chooser are shown together
        // through this panel rather than placed one by one in the form.
        securityProtocolPanel = new SecurityProtocolPanel(protocolBox, authenticateBox, userCredentials);

        allowedCipherSuites = new JTextArea( 3, 3 );
        allowedCipherSuites.setLineWrap( true );
        checkCertificateChain = new JCheckBox();
        checkCertificateValidity = new JCheckBox();
        checkCiphers = new JCheckBox("");

        certificateSettings = new JXFormTaskPane();
        certificateSettings.setTitle( LocalizedStringRepository.get( "description.certificate_check" ) );

        // Check box, glue and text area are laid out side by side, so the cipher list sits next to
        // the check box that enables it.
        cipherBox = Box.createHorizontalBox();
        cipherBox.add( checkCiphers );
        cipherBox.add( Box.createVerticalGlue() );
        cipherBox.add( allowedCipherSuites );
        checkCiphers.addActionListener( this );

        certificateSettings.appendComponent( LocalizedStringRepository.get( "description.trusted_server" ), trustedServer );
        certificateSettings.appendComponent( LocalizedStringRepository.get( "description.cipher_suites" ), cipherBox );
        certificateSettings.appendComponent( LocalizedStringRepository.get( "description.check_certificate_chain" ), checkCertificateChain );
        certificateSettings.appendComponent( LocalizedStringRepository.get( "description.check_validity" ), checkCertificateValidity );
        certificateSettings.appendComponent( LocalizedStringRepository.get( "description.trusted_signer" ), trustedSigner );
    }

    public TCPIPPanelDescriptor() {
        this("TCPIPPanel");
    }

    @Override
    public void init( LinkedPanelDescriptor prev, EnvironmentEntry configBean, ProcessScenario scn ) {
        // Links this page after prev in both directions; a null prev leaves it without a
        // predecessor.
        setPrev( prev );
        if( prev != null )
            prev.setNext( this );
        // Unchecked cast: an EnvironmentEntry of any other type throws ClassCastException here.
        this.config = (TCPData) configBean;
        this.scenario = scn;
    }

  @Override
  public Component getPanelComponent() {
    // Three columns (label, gap, growing field) and seven rows: four content rows for host, port,
    // connection type and the certificate pane. They are separated by 4dlu gaps, except for a
    // 12dlu gap that sets the connection section apart from host and port.
    FormLayout layout = new FormLayout(
        "right:pref, 4dlu, fill:pref:grow",
        "pref, 4dlu, pref, 12dlu, pref, 4dlu, pref");

    DefaultFormBuilder builder = new DefaultFormBuilder(layout);
    builder.setDefaultDialogBorder();

    CellConstraints lc = new CellConstraints();
    CellConstraints cc = new CellConstraints();

    builder.addLabel(LocalizedStringRepository.get("description.host/ip"), lc.xy(1, 1), host, cc.xy(3, 1));

    builder.addLabel(LocalizedStringRepository.get("description.port"), lc.xy(1, 3), portField, cc.xy(3, 3));

    builder.addLabel("Connection type", lc.xy(1, 5), securityProtocolPanel, cc.xy(3, 5));

    // The certificate task pane has no label and occupies only the field column.
    builder.add(certificateSettings, cc.xy(3, 7));

    // Each call builds a new panel but adds the same component instances, which Swing moves out of
    // any earlier parent.
    return builder.getPanel();
  }


    @Override
    public String getTitle() {
        return LocalizedStringRepository.get( "description.tcp/ip_environment_settings" );
    }

    @Override
    public String getTaskDescription() {
        return LocalizedStringRepository.get( "description.define_base_settings_for_the_given_tcp/ip_connection" );
    }

    public final void setPort( int port ) {
        portField.setText( Integer.toString( port ) );
    }

    /**
     * Returns 0 for blank or non-numeric text, e.g. "" or "80a". A negative number such as "-5"
     * passes through as -5, and callers treat anything not above zero as unset.
     */
    protected final int getPort() {
        String portText = portField.getText().trim();
        int port = 0;
        if( !portText.isEmpty() ) {
            try {
                port = Integer.parseInt( portText );
            } catch( NumberFormatException e ) {
            }
        }
        return port;
    }

    public String getHost() {
        return host.getText();
    }

    @Override
    public void onActivate() {
        host.setText( config.getHost() );
        setPort( config.getPort() );

        // Label for the empty choice in each credential combo box. Each box is initialized from
        // the scenario before the stored reference is selected, because selection needs the
        // populated list.
        String emptyElement = "<not checked>";
        userCredentials.initialize( scenario, emptyElement );
        userCredentials.selectByReference( config.getUserCredential() );

        trustedServer.initialize( scenario, emptyElement );
        trustedServer.selectByReference( config.getTrustedServer() );

        // Changing this selection fires itemStateChanged, which runs setAuthenticationState while
        // authenticateBox still holds its previous value.
        protocolBox.setSelectedItem( config.getProtocol() );
        authenticateBox.setSelected( config.isAuthenticateUser() );
        checkCertificateChain.setSelected( config.isCheckCertChain() );
        checkCiphers.setSelected( config.isCheckCiphers() );
        checkCertificateValidity.setSelected( config.isCheckValidity() );
        allowedCipherSuites.setText( config.getCiphers() );

        trustedSigner.initialize( scenario, emptyElement );
        trustedSigner.selectByReference( config.getTrustedSigner() );

        // setSelected on the check boxes fires no ActionEvent, so enablement is recomputed here
        // once every stored value is in place.
        setAuthenticationState();
    }

    private void setAuthenticationState() {
        SecurityProtocol protocol = (SecurityProtocol) protocolBox.getSelectedItem();

        // Example: with TCP selected, secureProtocol is false, so the authenticate box and every
        // certificate widget are disabled whatever is checked.
        boolean secureProtocol = protocol != SecurityProtocol.TCP;
        authenticateBox.setEnabled( secureProtocol );
        boolean enableAuthentication = secureProtocol && authenticateBox.isSelected();
        userCredentials.setEnabled( enableAuthentication );

        trustedServer.setEnabled( enableAuthentication );
        allowedCipherSuites.setEnabled( enableAuthentication );
        checkCertificateChain.setEnabled( enableAuthentication );
        checkCertificateValidity.setEnabled( enableAuthentication );
        checkCiphers.setEnabled( enableAuthentication );
        trustedSigner.setEnabled( enableAuthentication );

        // Overrides the assignment above: the cipher text area is editable only when
        // authentication is active and checkCiphers is checked.
        allowedCipherSuites.setEnabled( enableAuthentication && checkCiphers.isSelected() );
    }

    @Override
    public void onDeactivate() {
        config.setHost( getHost() );
        // A port of 0 or below, which includes unparsable text, leaves the stored port unchanged.
        int port = getPort();
        if( port > 0 )
            config.setPort( port );
        SecurityProtocol protocol = (SecurityProtocol) protocolBox.getSelectedItem();
        config.setProtocol( protocol );
        config.setAuthenticateUser( authenticateBox.isSelected() );
        config.setUserCredentials( userCredentials.getSelectedReference() );
        config.setTrustedServer( trustedServer.getSelectedReference() );
        config.setCheckCertChain( checkCertificateChain.isSelected() );
        config.setCheckCiphers( checkCiphers.isSelected() );
        config.setCheckValidity( checkCertificateValidity.isSelected() );
        config.setCiphers( allowedCipherSuites.getText() );
        config.setTrustedSigner( trustedSigner.getSelectedReference() );
    }

    public TCPData getConfig() {
        return config;
    }

    public SecurityProtocol getProtocol() {
        return (SecurityProtocol) protocolBox.getSelectedItem();
    }

    @Override
    public TCPData getEntry() {
        // A fresh entry, so reading the current form state here never alters config; only the
        // entry type name is taken from it.
        TCPData entry = new TCPData( "N/A", 0L );
        entry.setEntryTypeName( config.getEntryTypeName() );
        entry.setHost( getHost() );
        int port = getPort();
        if( port > 0 )
            entry.setPort( port );
        SecurityProtocol protocol = getProtocol();
        entry.setProtocol( protocol );
        // Plain TCP returns early, so authentication and certificate fields are not set on the
        // returned entry.
        if( protocol == SecurityProtocol.TCP )
            return entry;
        entry.setAuthenticateUser( authenticateBox.isSelected() );
        entry.setUserCredentials( userCredentials.getSelectedReference() );
        entry.setTrustedServer( trustedServer.getSelectedReference() );
        entry.setCheckCertChain( checkCertificateChain.isSelected() );
        entry.setCheckCiphers( checkCiphers.isSelected() );
        entry.setCheckValidity( checkCertificateValidity.isSelected() );
        entry.setCiphers( allowedCipherSuites.getText() );
        entry.setTrustedSigner( trustedSigner.getSelectedReference() );
        return entry;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        Object eventSource = e.getSource();
        if( eventSource == checkCiphers ) {
            // Here only the cipher text area follows this check box; full enablement is recomputed
            // by setAuthenticationState.
            allowedCipherSuites.setEnabled( checkCiphers.isSelected() );
        } else if( eventSource == authenticateBox ) {
            setAuthenticationState();
        }
    }

    @Override
    public void itemStateChanged( ItemEvent e ) {
        // only react to the newly selected protocol
        if( e.getStateChange() == ItemEvent.DESELECTED ) return;

        // Because DESELECTED events are dropped, one protocol change triggers a single
        // recomputation instead of two.
        Object eventSource = e.getSource();
        if( eventSource == protocolBox ) {
            setAuthenticationState();
        }
    }

}
