package emds.epi.impl.landscapedirectory.jndi;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;
import emds.util.LocalizedStringRepository;
import emds.util.swing.JPasswordPanel;

import java.awt.Component;

import javax.swing.JTextField;

/**
 * Editor page for a JNDIConfiguration. The fields exist from construction on, but onActivate,
 * onDeactivate and getEntry need init to have set config first.
 */
public class JNDIEditor extends EntryPanelDescriptor {
	/** the currently displayed configuration */
	private JNDIConfiguration config;
	/**  text field for the initial context factory  */
	private JTextField initialContextFactory = new JTextField();
	/** text field for the service url */
	private JTextField providerUrl = new JTextField();
	/** text field for the security protocol */
	private JTextField securityProtocol = new JTextField();
	/** text field for the  authentication */
	private JTextField authentication = new JTextField();
	/** text field for the  principal */
	private JTextField prinipal = new JTextField();
	/** text field for the password */
	private JPasswordPanel credential = new JPasswordPanel();
	
	
	/**
	 * creates a new JNDIEditor
	 */
	public JNDIEditor(){
		super("JNDIEditor");
	}
	
	/**
	 * links this editor to the previous panel and sets the entry to edit
	 */
	public void init(LinkedPanelDescriptor prev, EnvironmentEntry entry,  ProcessScenario scenario ){
		setPrev(prev);
		if (prev!=null)
			prev.setNext(this);
		
		// The entry must be a JNDIConfiguration; any other type fails here with a
		// ClassCastException.
		config = (JNDIConfiguration) entry;
	}
	
	
	
	/**
     * This method should return a string that describes the current task
     * or sub-task.  It will be used to set the "Task:" label at the top
     * of the dialog.
     *
     * @return The task string.
     */
	public String getTaskDescription(){
		return LocalizedStringRepository.get("description.please_specify_the_base_settings_for_the_message_queuing_broker.");
	}
	
	/**
	 * returns the panel to display
	 * @return the rendered panel
	 */
	public Component getPanelComponent(){
		FormLayout layout = new FormLayout(
				"right:pref, 4dlu, fill:pref:grow",  // cols
				"");								  // rows
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		// The rows appear in the order they are appended in layout.
		layout(builder);
		return builder.getPanel();		
	}	
	
	/**
	 * layouts the driver spedific fields to this builder
	 * @param builder
	 */
	protected void layout(DefaultFormBuilder builder){
		builder.append(LocalizedStringRepository.get("description.context_factory"),     initialContextFactory);
		builder.append(LocalizedStringRepository.get("description.service_url"),     providerUrl);
		builder.append(LocalizedStringRepository.get("description.security_protocol"),     securityProtocol);
		builder.append(LocalizedStringRepository.get("description.authentication"),     authentication);
		builder.append(LocalizedStringRepository.get("description.username"),     prinipal);
		builder.append(LocalizedStringRepository.get("description.password"),     credential);
	}
	
	
	/**
     * This method should return a string that describes the current panel in
     * detail.  It will be used to set the "Title:" label at the top of the
     * dialog.
     *
     * @return The title string.
     */
	public String getTitle(){
		return LocalizedStringRepository.get("description.jndi_settings");
	}
	
	
	 /**
     * This method is called whenever the dialog controller makes this
     * component visible.  It provides a hook for descendant classes to
     * update any components before they are shown.
     */
	public void onActivate(){
		// Showing the page replaces the field contents with the stored values, so edits that were
		// never written back are discarded.
		initialContextFactory.setText(config.getInitialContextFactory());
		providerUrl.setText(config.getProviderUrl());
		securityProtocol.setText( config.getSecurityProtocol());
		authentication.setText( config.getAuthentication());
		prinipal.setText( config.getPrinipal());
		credential.setPassword( config.getCredential());
		
	}
	
	
	/**
     * This method is called whenever the dialog controller makes this
     * component hidden.  It provides a hook for descendant classes to
     * update any components before they are hidden. 
     */
	public void onDeactivate(){
		// The configuration only holds what the fields contained the last time the page was
		// hidden.
		config.setInitialContextFactory(initialContextFactory.getText());
		config.setProviderUrl(providerUrl.getText());
		config.setSecurityProtocol(securityProtocol.getText());
		config.setAuthentication(authentication.getText());
		config.setPrinipal(prinipal.getText());
		config.setCredential(credential.getPassword());
	}
	
	/**
	 * creates a new entry with the data
	 * @return the entry
	 */
	@Override
	public EnvironmentEntry getEntry(){
		// Builds a new entry from the current field text, with the placeholder scenario "N/A" and
		// ID 0. The type name and the JNDI name come from config because no field edits them.
		JNDIConfiguration 
		   entry = new JNDIConfiguration("N/A", 0L );	
		   entry.setEntryTypeName(config.getEntryTypeName());
		   entry.setInitialContextFactory(initialContextFactory.getText());
		   entry.setProviderUrl(providerUrl.getText());
		   entry.setSecurityProtocol(securityProtocol.getText());
		   entry.setAuthentication(authentication.getText());
		   entry.setPrinipal(prinipal.getText());
			entry.setCredential(credential.getPassword());
			entry.setJndiName(config.getJndiName());
		
		return entry;		
	}
	
}
