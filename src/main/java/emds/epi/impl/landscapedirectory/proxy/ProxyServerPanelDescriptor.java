/*
 * Edits a proxy server entry as one wizard screen with host, port, user, password and type fields.
 * init links the screen after the previous one and keeps the ProxyServerData entry. onActivate
 * copies the entry into the fields and onDeactivate copies them back, while getEntry builds a
 * separate entry from them. The port lives in a formatted field whose text becomes its value only
 * on commitEdit, so getPort commits first, and checkInputFields reports a bad port before getPort
 * can throw.
 */
package emds.epi.impl.landscapedirectory.proxy;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.server.landscape.entries.ProxyServerData;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;
import emds.util.LocalizedStringRepository;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

/**
 * Wizard screen to configure a proxy server entry.
 *
 */
public class ProxyServerPanelDescriptor extends EntryPanelDescriptor {
	private JTextField host = new JTextField();
	private JTextField user = new JTextField();
	private JTextField password = new JTextField();
	private JFormattedTextField portField;
	private ProxyServerData config;
	private JComboBox type = new JComboBox(new String[] { "HTTP", "SOCKS" });

	/**
	 * @param id
	 */
	public ProxyServerPanelDescriptor(String id) {
		super(id);

		NumberFormat portFormat = NumberFormat.getIntegerInstance();
		// With grouping off, a port such as 8080 is shown as "8080", not with a locale separator
		// like "8,080".
		portFormat.setGroupingUsed(false);
		portFormat.setMaximumIntegerDigits(5);

		portField = new JFormattedTextField(portFormat);		
	}

	public ProxyServerPanelDescriptor() {
		this("ProxyServerPanel");
	}

	@Override
	public void init(LinkedPanelDescriptor prev, EnvironmentEntry entry, ProcessScenario scenario) {
		setPrev(prev);
		if( prev != null) {
			prev.setNext(this);
		}
		this.config = (ProxyServerData) entry;
	}

	@Override
	public Component getPanelComponent() {
		FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref:grow", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		// The rows are added in an overridable method, so a subclass can change them inside the
		// same bordered form.
		layout(builder);

		return builder.getPanel();
	}

	protected void layout(DefaultFormBuilder builder) {
		builder.append(LocalizedStringRepository.get("description.host/ip"), host);
		builder.append(LocalizedStringRepository.get("description.port"), portField);
		builder.append(LocalizedStringRepository.get("description.user"), user);
		builder.append(LocalizedStringRepository.get("description.password"), password);
		builder.append(LocalizedStringRepository.get("description.type"), type);
	}

	@Override
	public String getTitle() {
		return LocalizedStringRepository.get("description.proxy_server_environment_settings");
	}

	/**
	 * sets the port number.
	 * @param port
	 */
	public void setPort(int port) {
		// The int is boxed as an Integer, while a committed edit yields the number the
		// NumberFormat parsed. That is why getPort reads the value back as a Number.
		portField.setValue(port);
	}

	/**
	 * Returns the port number as integer.
	 */
	public int getPort() {
		try {
			// commit pending edits before reading the value
			portField.commitEdit();
		} catch (ParseException e) {
			// Text that does not parse as a number, e.g. "abc", ends here as an unchecked
			// exception. onDeactivate and getEntry reach it through getPort.
			throw new RuntimeException("Error while updating changes to proxy port", e);
		}
		Number portValue = (Number) portField.getValue();
		return portValue.intValue();
	}

	/**
	 * returns the host address
	 */
	public String getHost() {
		return host.getText();
	}

	@Override
	public void onActivate() {
		host.setText(config.getHost());
		user.setText(config.getUser());
		// A non-editable JComboBox keeps its current selection when the value is not one of its
		// items. So a type other than "HTTP" or "SOCKS" leaves the previous choice shown.
		type.setSelectedItem(config.getProxyType());
		password.setText(config.getPassword());
		setPort(config.getPort());
	}

	@Override
	public void onDeactivate() {
		config.setHost(getHost());
		config.setPort(getPort());
		// The concatenation saves the selected item as its text, "HTTP" or "SOCKS".
		config.setProxyType("" + type.getSelectedItem());
		// An empty field is saved as null rather than an empty string, for both user and password.
		config.setUser(((user.getText() != null) && (user.getText().length() > 0)) ? user.getText() : null);
		config.setPassword(((password.getText() != null) && (password.getText().length() > 0)) ? password.getText() : null);
	}

	/**
	 * Reports a port text that does not parse, so onDeactivate and getEntry are not reached with
	 * it.
	 */
	@Override
	public boolean checkInputFields() {
		try {
			portField.commitEdit();
			return true;
		} catch (ParseException e) {
			showError(LocalizedStringRepository.get("error.invalid_integer_value_{0}", new Object[] { portField.getText() }));
			return false;
		}
	}

	@Override
	public String getTaskDescription() {
		return LocalizedStringRepository.get("description.define_settings_for_a_proxy_server");
	}

	/**
	 * Returns the same entry that init received, which onDeactivate updates in place.
	 */
	public ProxyServerData getConfig() {
		return config;
	}

	/**
	 * @return the entry created by this panel descriptor
	 */
	@Override
	public ProxyServerData getEntry() {
		// Creates a fresh entry with the fixed arguments "N/A" and 0L, taking only its type name
		// from the kept entry. The port goes through getPort, so bad port text throws here too.
		ProxyServerData entry = new ProxyServerData("N/A", 0L);
		entry.setEntryTypeName(config.getEntryTypeName());

		entry.setHost(getHost());
		entry.setPort(getPort());
		entry.setProxyType("" + type.getSelectedItem());
		entry.setUser(((user.getText() != null) && (user.getText().length() > 0)) ? user.getText() : null);
		entry.setPassword(((password.getText() != null) && (password.getText().length() > 0)) ? password.getText() : null);
		return entry;
	}

	@Override
	public boolean isTestable() {
		return false;
	}
}
