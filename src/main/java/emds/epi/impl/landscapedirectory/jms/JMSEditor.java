package emds.epi.impl.landscapedirectory.jms;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.monitor.OrcDriver;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;
import emds.util.LocalizedStringRepository;
import emds.util.OrcDriverFactory;
import emds.util.swing.JDefaultExtField;
import emds.util.swing.JPasswordPanel;
import emds.util.swing.JPropertyTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Editor page for a JMSConfiguration entry. The fields are filled from the configuration when the
 * page is shown and written back when it is hidden.
 */
public class JMSEditor extends EntryPanelDescriptor {
	/** the currently displayed configuration */
	private JMSConfiguration config;
	/**  text field for the driver name */
	private JTextField driverClass;
	/** text field for the broker url */
	private JTextField brokerUrl;
	/** text field for the user name */
	private JTextField userName;
	/** text field for the password */
	private JPasswordPanel password;
	/** the name of the destination */
	private JTextField destination;
	/** the list of additional properties */
	private JPropertyTable propertyTable;
	/** the button to click to switch the setup to a predefined broker */
	private JButton driverSelect;
	/** the main panel */
	private JPanel panel;
	
	
	
	/**
	 * creates a new JMSEditor
	 */
	public JMSEditor(){
		super("JMSEditor");
	}
	
	/**
	 * initialises the editor and creates its components
	 * @param prev  the panel before this
	 * @param entry the entry to edit
	 * @param scenario the current process
	 */
	public void init(LinkedPanelDescriptor prev, EnvironmentEntry entry,  ProcessScenario scenario ){
		setPrev(prev);
		if (prev!=null)
			prev.setNext(this);
		
		// The entry must be a JMSConfiguration; any other type fails here with a
		// ClassCastException.
		config = (JMSConfiguration) entry;
		
		
		// All components are created here, not in the constructor, so init must run before
		// getPanelComponent, onActivate, onDeactivate or getEntry.
		driverClass  = new JDefaultExtField(20,LocalizedStringRepository.get(
				"description.lt;enter_the_name_of_the_driver_classgt;"));
		brokerUrl    = new JDefaultExtField(20,LocalizedStringRepository.get("description.lt;enter_the_url_of_the_message_brokergt;"));
		userName     = new JDefaultExtField(20,LocalizedStringRepository.get("description.lt;enter_the_user_name_if_requiredgt;"));
		password     = new JPasswordPanel();
		destination     = new JDefaultExtField(20,LocalizedStringRepository.get("description.enter_the_name_of_the_jms_destination"));
		propertyTable = new JPropertyTable();   
		driverSelect =new JButton(LocalizedStringRepository.get("container.select_jms_driver"));
		
		propertyTable.setVisibleRowCount(5);
		// Picking a driver overwrites only the driver class, the broker URL and the property
		// table. User, password and destination keep what was typed.
		driverSelect.addActionListener( new ActionListener(){
					public void actionPerformed(ActionEvent evt){
							// The panel is the parent of this dialog, and it stays null until
							// getPanelComponent has run. Cancelling the dialog returns null, so
							// nothing changes.
							Object select = JOptionPane.showInputDialog(panel, "Select database driver", 
									"Database", JOptionPane.PLAIN_MESSAGE, null, 
									OrcDriverFactory.getInstance().getDrivers("jms"),     
									null);
							if(select!=null){
								OrcDriver driver = (OrcDriver)select;
								driverClass.setText(driver.getAttribute("class"));
								brokerUrl.setText(driver.getAttribute("brokerurl"));
								propertyTable.getPropertyTableModell().setData(driver.getProperties());
							}
					}
		});
		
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
		// Subclasses can override the protected layout method to add their own rows below the
		// builder's border.
		layout(builder);
		// The panel is kept as the parent component for the driver selection dialog.
		panel = builder.getPanel();		
		return panel;		
	}
	
	
	/**
	 * layouts the driver spedific fields to this builder
	 * @param builder
	 */
	protected void layout(DefaultFormBuilder builder){
		builder.appendSeparator(LocalizedStringRepository.get("description.message_broker_settings"));
		builder.append("",driverSelect);
		builder.append(LocalizedStringRepository.get("description.driver"),     driverClass);
		builder.append(LocalizedStringRepository.get("description.broker"),     brokerUrl);
		builder.append(LocalizedStringRepository.get("description.user"),     userName);
		builder.append(LocalizedStringRepository.get("description.password"),     password);
		builder.appendSeparator(LocalizedStringRepository.get("description.destination"));
		builder.append(LocalizedStringRepository.get("description.destination"),     destination);
		builder.appendSeparator(LocalizedStringRepository.get("description.additionall_properties"));
		builder.append("", new JScrollPane(propertyTable));	
	}
	
	
	/**
     * This method should return a string that describes the current panel in
     * detail.  It will be used to set the "Title:" label at the top of the
     * dialog.
     *
     * @return The title string.
     */
	public String getTitle(){
		return LocalizedStringRepository.get("description.message_queue_settings");
	}
	
	
	 /**
     * This method is called whenever the dialog controller makes this
     * component visible.  It provides a hook for descendant classes to
     * update any components before they are shown.
     */
	public void onActivate(){
		// Showing the page replaces everything in the fields with the stored configuration, so
		// edits that were never written back are lost.
		propertyTable.getPropertyTableModell().setData(config.getAdditionProperties());
		driverClass.setText( config.getDriverClass());
		brokerUrl.setText( config.getBrokerUrl());
		userName.setText( config.getUserName());
		password.setPassword( config.getPassword());
		destination.setText( config.getDestination());
		
	}
	
	
	/**
     * This method is called whenever the dialog controller makes this
     * component hidden.  It provides a hook for descendant classes to
     * update any components before they are hidden. 
     */
	public void onDeactivate(){
		// The configuration only holds what the fields contained the last time the page was
		// hidden.
		config.setAdditionProperties( propertyTable.getPropertyTableModell().getDataProp());
		config.setDriverClass(driverClass.getText());
		config.setBrokerUrl(brokerUrl.getText());
		config.setUserName(userName.getText());
		config.setPassword( password.getPassword() );
		config.setDestination(destination.getText());
	}
	
	/**
	 * creates a new entry with the data
	 * @return the entry
	 */
	@Override
	public EnvironmentEntry getEntry(){
		// Builds a new entry from the current field text rather than from config, so it shows
		// edits even before onDeactivate has run. It uses the placeholder scenario "N/A" and ID 0.
		JMSConfiguration
			entry = new JMSConfiguration("N/A", 0L );
		String driver = driverClass.getText();
		String url    = brokerUrl.getText();
		String user   = userName.getText();
		String passwd = password.getPassword();
		String dest   = destination.getText();
		
		// There is no field for the type name, so it is taken from the edited configuration.
		entry.setEntryTypeName(config.getEntryTypeName());
		entry.setDriverClass(driver);
		entry.setBrokerUrl(url);
		entry.setUserName(user);
		entry.setPassword(passwd);
		entry.setDestination(dest);
		entry.setAdditionProperties(propertyTable.getPropertyTableModell().getDataProp());
		
		return entry;		
	}

	
}
