package emds.epi.impl.landscapedirectory.globalvar;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.server.landscape.entries.GlobalVariable;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;
import emds.util.LocalizedStringRepository;
import emds.util.swing.JStringComboBox;

import java.awt.Component;

import javax.swing.JTextField;

/**
 * Editor panel for a GlobalVariable entry. The value type is stored as the selected index of the
 * combo box, not as its text.
 */
public class GlobalVariableEditor extends EntryPanelDescriptor
{
    private JTextField value;
    private JStringComboBox valueType;
    private GlobalVariable config;

    /**
     * The array order defines the stored value types: "Text" is 0 and "Integer" is 3. Reordering
     * or inserting items changes the meaning of entries already saved.
     */
    static final String[] VALUE_TYPES = { "Text", "EMail-Address", "Uniform resource locator", "Integer" };

    /**
     * Initialisiert den Panel-Deskriptor.
     */
    public GlobalVariableEditor()
    {
        super("GlobalVariableEditor");
        value = new JTextField();
        valueType = new JStringComboBox(VALUE_TYPES);
    }

    /**
     * Initialisiert den Panel-Deskriptor.
     * @param prev ein Vorgaenger, kann null sein
     * @param entry das Systemdatenfeld
     * @param scenario unbenutzt
     */
    public void init(LinkedPanelDescriptor prev, EnvironmentEntry entry, ProcessScenario scenario)
    {
        setPrev(prev);
        if (prev != null)
            prev.setNext(this);

        // The entry must be a GlobalVariable, otherwise this throws ClassCastException. onActivate
        // and onDeactivate read config, so init has to run before either.
        config = (GlobalVariable)entry;
    }

    /**
     * Liefert die Beschreibung des Panel-Deskriptor.
     *
     * @return die Beschreibung des Panel-Deskriptor.
     */
    public String getTaskDescription()
    {
        return LocalizedStringRepository.get("description.please_specify_value_and_type_of_the_global_variable.");
    }

    /**
     * Liefert die anzuzeigende Komponente.
     * @return die anzuzeigende Komponente.
     */
    public Component getPanelComponent()
    {
        // Two columns: right-aligned labels, a 4dlu gap, and a field that grows with the panel.
        // Rows are added by append in layout.
        FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref:grow", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();

        layout(builder);

        return builder.getPanel();
    }

    /**
     * Layoutet das Panel.
     *
     * @param builder ein Builder
     */
    protected void layout(DefaultFormBuilder builder)
    {
        builder.append(LocalizedStringRepository.get("description.variable_type"), valueType);
        builder.append(LocalizedStringRepository.get("description.variable_value"), value);
    }

    /**
     * Liefert den Titel des Panel.
     *
     * @return den Titel des Panel
     */
    public String getTitle()
    {
        return LocalizedStringRepository.get("description.global_variable");
    }

    /**
     * Informiert den Panel-Deskriptor darueber, dass die Anzeige des zugehoerigen Panel erfolgt.
     */
    public void onActivate()
    {
        // Reloads from config on every activation, so values written back by onDeactivate show
        // again when the user returns to this panel.
        valueType.setSelectedIndex(config.getValueType());
        value.setText(config.getValue());
    }

    /**
     * Informiert den Panel-Deskriptor darueber, dass das zugehoerigen Panel weg. (Dies kann durch "Naechster", "Vorheriger" und
     * "Abbrechen" passieren.)
     */
    public void onDeactivate()
    {
        // Runs on every leave, including cancel, so config holds the edited values afterwards.
        config.setValueType(valueType.getSelectedIndex());
        config.setValue(value.getText());
    }

    /**
     * Liefert ein neues Systemdatenfeld mit dem Eintragstyp des bearbeiteten Systemdatenfeldes.
     *
     * @return ein neues Systemdatenfeld
     */
    @Override
    public EnvironmentEntry getEntry()
    {
        // Returns a new placeholder entry, not config. Only the entry type name carries over.
        GlobalVariable variable = new GlobalVariable("N/A", 0L);
        variable.setEntryTypeName(config.getEntryTypeName());
        return variable;
    }
    
    /**
     * Soll keinen Test ausfuehren.
     * 
     * @return immer false
     */
    public boolean isTestable()
    {
        return false;
    }
}
