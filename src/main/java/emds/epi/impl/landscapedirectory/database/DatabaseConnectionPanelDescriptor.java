/*
 * Swing wizard page for editing a database entry's JDBC driver, XA driver, URL, driver scope,
 * user, password, default schema and extra properties. init links the page after the previous
 * descriptor and keeps the entry, so it must run before onActivate, onDeactivate or getEntry,
 * which all read that entry. onActivate copies the entry into the widgets and onDeactivate writes
 * the widgets back into that same entry. getEntry instead builds a separate entry from the
 * widgets. The driver button fills several fields at once from a predefined driver.
 */
package emds.epi.impl.landscapedirectory.database;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.monitor.OrcDriver;
import emds.epi.decl.server.landscape.entries.DatabaseEnvironmentEntry;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;
import emds.util.LocalizedStringRepository;
import emds.util.OrcDriverFactory;
import emds.util.swing.JPasswordPanel;
import emds.util.swing.JPropertyTable;
import emds.util.swing.JStringComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class DatabaseConnectionPanelDescriptor extends EntryPanelDescriptor implements ActionListener
{

    /**
     * Entry being edited; null until init runs, and onDeactivate writes the widget values straight
     * into it.
     */
    private DatabaseEnvironmentEntry dbEntry;

    /**
     * Set only by getPanelComponent; actionPerformed uses it as the dialog parent, so before the
     * panel is built the dialog has no parent.
     */
    private JPanel panel;

    private JTextField driverField = new JTextField(20);

    private JTextField urlField = new JTextField(20);

    private JTextField userField = new JTextField(20);

    private JPasswordPanel passwordField = new JPasswordPanel();

    private JTextField schemaField = new JTextField(20);

    private JButton selectDBDriver;

    /**
     * Holds the XA data source factory name, typed by hand or taken from the chosen driver's
     * xafactory attribute.
     */
    private JTextField xaDriver;

    private JPropertyTable propertyTable;

    /**
     * Shows the two SCOPE_MODE labels and maps the selection to and from the entry's driver-scope
     * boolean.
     */
    private JStringComboBox driverScope;

    /**
     * Looked up once when the class loads, in the order global scope, then scenario archive.
     */
    private static String[] SCOPE_MODE =
    { LocalizedStringRepository.get("contextMenu.global_scope"), LocalizedStringRepository.get("contextMenu.load_driver_from_scenario_archive") };

    /**
     * construct a new DatabaseConnectionPanelDescriptor
     */
    public DatabaseConnectionPanelDescriptor()
    {
        super("dbConnectionPanel");
        this.schemaField.setToolTipText(LocalizedStringRepository.get("description.database_schema_to_connect_with"));
        this.selectDBDriver = new JButton(LocalizedStringRepository.get("container.select_database_driver"));
        this.xaDriver = new JTextField(20);
        this.driverScope = new JStringComboBox(SCOPE_MODE);
        this.driverScope.setToolTipText(LocalizedStringRepository.get("description.Search_order_for_Jdbc_driver"));

        this.propertyTable = new JPropertyTable();
        this.propertyTable.setVisibleRowCount(5);

        // actionPerformed does not check the event source, so this button must stay the only
        // component that registers this listener.
        this.selectDBDriver.addActionListener(this);
    }

    /**
     * initialize the <code>DatabaseConnectionPanelDescriptor</code> component
     * 
     * @param prev
     *            the previous panel descriptor
     * @param entry
     *            the <code>DatabaseEnvironemtEntry</code>
     * @param scenario
     *            reference to scenario
     */
    public void init(LinkedPanelDescriptor prev, EnvironmentEntry entry, ProcessScenario scenario)
    {
        setPrev(prev);
        if (prev != null)
        {
            prev.setNext(this);
        }
        // The cast throws ClassCastException for any other entry type.
        this.dbEntry = (DatabaseEnvironmentEntry) entry;
    }

    public Component getPanelComponent()
    {
        // Right-aligned label column, a 4dlu gap and a growing field column; no rows are given
        // because DefaultFormBuilder adds one per append.
        FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref:grow", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        // An empty label keeps the button in the field column, lined up with the text fields.
        builder.append("", this.selectDBDriver);
        builder.append(LocalizedStringRepository.get("description.jdbc_driver"), this.driverField);
        builder.append(LocalizedStringRepository.get("description.xa_driver"), this.xaDriver);
        builder.append(LocalizedStringRepository.get("description.jdbc_url"), this.urlField);
        builder.append(LocalizedStringRepository.get("description.jdbc_scope"), this.driverScope);
        builder.append(LocalizedStringRepository.get("description.database_user"), this.userField);
        builder.append(LocalizedStringRepository.get("description.database_password"), this.passwordField);
        builder.append(LocalizedStringRepository.get("description.default_schema"), this.schemaField);
        builder.appendSeparator(LocalizedStringRepository.get("description.additionall_properties"));
        builder.append("", new JScrollPane(this.propertyTable));

        // Each call builds a new panel around the same widget instances; a Swing component has
        // only one parent, so the newest panel holds them.
        this.panel = builder.getPanel(); // build interface_design
        return this.panel;
    }

    public String getTitle()
    {
        return LocalizedStringRepository.get("adapter.database_connection");
    }

    public void onActivate() // initially display
    {
        String driverName = this.dbEntry.getJdbcdriver();
        String url = this.dbEntry.getJdbcurl();
        String user = this.dbEntry.getUser();
        String password = this.dbEntry.getPassword();
        String schema = this.dbEntry.getSchema();

        this.driverField.setText(driverName);
        this.urlField.setText(url);
        this.userField.setText(user);
        this.passwordField.setPassword(password);
        this.schemaField.setText(schema);
        this.xaDriver.setText(this.dbEntry.getXadriver());
        this.driverScope.selectByBoolean(this.dbEntry.isDriverScopeScenario());
        // Replaces the table contents with the entry's additional properties.
        this.propertyTable.getPropertyTableModell().setData(this.dbEntry.getAdditionProperties());

    }

    public void onDeactivate()
    {
        String driverName = this.driverField.getText();
        String url = this.urlField.getText();
        String user = this.userField.getText();
        String password = this.passwordField.getPassword();
        String schema = this.schemaField.getText();

        this.dbEntry.setJdbcdriver(driverName);
        this.dbEntry.setJdbcurl(url);
        this.dbEntry.setUser(user);
        this.dbEntry.setSchema(schema);
        this.dbEntry.setXadriver(this.xaDriver.getText());
        this.dbEntry.setAdditionProperties(this.propertyTable.getPropertyTableModell().getDataProp());
        this.dbEntry.setDriverScopeScenario(this.driverScope.getBooleanVal());

        // Store the password in the entry
        try
        {
            // The password goes through storePassword rather than a plain setter; on failure the
            // error is shown, and the fields set above stay written.
            this.dbEntry.storePassword(password);
        }
        catch (EpiBaseException e)
        {
            showError(e);
        }
    }

    public String getTaskDescription()
    {
        return LocalizedStringRepository.get("description.define_the_properties_for_the_database_connection");
    }

    /**
     * ActionListener to fill JtextFields
     * 
     * @param arg0
     *            triggered event
     */
    public void actionPerformed(ActionEvent arg0)
    {
        Object select = JOptionPane.showInputDialog(this.panel, "Select database driver", "Database", JOptionPane.PLAIN_MESSAGE, null,
                OrcDriverFactory.getInstance().getDrivers("database"), null);

        if (select != null)
        {
            // The dialog's options are OrcDriver objects, so the returned selection can be cast
            // back.
            OrcDriver driver = (OrcDriver) select;
            this.driverField.setText(driver.getAttribute("class"));
            this.urlField.setText(driver.getAttribute("url"));
            this.xaDriver.setText(driver.getAttribute("xafactory"));
            // Replaces any properties already typed into the table with the driver's; user,
            // password and schema are left as they are.
            this.propertyTable.getPropertyTableModell().setData(driver.getProperties());
        }
    }

    /**
     * Builds a fresh entry with ID 0 in the edited entry's scenario and type, filled from the
     * widgets; the edited entry is not changed, and a storePassword failure is thrown to the
     * caller instead of shown.
     */
    public EnvironmentEntry getEntry() throws EpiBaseException
    {
        // Need a new entry here
        DatabaseEnvironmentEntry entry = new DatabaseEnvironmentEntry(dbEntry.getProcessScenarioID(),0L);
        String driverName = driverField.getText();
        String url = urlField.getText();
        String user = userField.getText();
        String password = passwordField.getPassword();
        String schema = schemaField.getText();
        
        entry.setEntryTypeName(dbEntry.getEntryTypeName());
        entry.setJdbcdriver(driverName);
        entry.setJdbcurl(url);
        entry.setUser(user);
        entry.storePassword(password);
        entry.setSchema(schema);
        entry.setXadriver(xaDriver.getText());
        entry.setAdditionProperties(propertyTable.getPropertyTableModell().getDataProp());
        entry.setDriverScopeScenario(driverScope.getBooleanVal());
        
        return entry;
    }

}
