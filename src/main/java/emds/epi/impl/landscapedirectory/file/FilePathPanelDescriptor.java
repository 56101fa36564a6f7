package emds.epi.impl.landscapedirectory.file;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.FileSystemDescriptor;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.graph.dialogs.EntryPanelDescriptor;
import emds.epi.graph.dialogs.LinkedPanelDescriptor;
import emds.epi.impl.modell.OrchestraModelImpl;
import emds.util.LocalizedStringRepository;
import emds.util.swing.JDirectoryPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * @class FilePathPanelDescriptor.
 * 
 *        The panel descriptor of the wizard page defining the protocol and
 *        path of a file environment entry
 * 
 */
public class FilePathPanelDescriptor extends EntryPanelDescriptor {

	private FileEnvironmentEntry pathEntry;

	private JPanel panel;

	// With dynamic protocol loading, the protocol combo box must
	// be initialized dynamically
	private JComboBox protocolBox = new JComboBox(
			OrchestraModelImpl.getInstance().getFileSystemDescriptors());
	private JDirectoryPanel directoryPanel = new JDirectoryPanel();
	// The protocol hint listener of the last onActivate, removed before a new one is added
	private ActionListener protocolListener;

	// Template constants for protocol hints
	private static final String NFSPATTERN = LocalizedStringRepository
			.get("description.//lt;servergt;/path");
	private static final String SMBPATTERN = LocalizedStringRepository
			.get("description.//lt;servergt;/path");
	private static final String LOCALPATTERN = LocalizedStringRepository
			.get("description.path");

	/**
	 * Create a new descriptor.
	 */

	public FilePathPanelDescriptor() {
		super("filePathPanel");
	}

	/**
	 * Links this page after prev in the wizard chain. prev is null for a first page, and entry
	 * must be a FileEnvironmentEntry.
	 */
	public void init(LinkedPanelDescriptor prev, EnvironmentEntry entry,
			ProcessScenario scenario) {
		setPrev(prev);
		if (prev != null)
			prev.setNext(this);

		this.pathEntry = (FileEnvironmentEntry) entry;
	}

	/**
	 * Build and return the panel for this descriptor
	 * 
	 * @return the renderable component
	 */

	public Component getPanelComponent() {

		// Label column, gap and growing field column. The row spec is empty because the builder
		// adds a row on each append.
		FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref:grow",
				""); // columns, rows

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(LocalizedStringRepository.get("description.protocol"),
				protocolBox);
		builder.append(LocalizedStringRepository.get("description.path"),
				directoryPanel);

		this.panel = builder.getPanel();
		return panel;
	}

	/**
	 * Returns the UI-rendered title of this component
	 * 
	 * @return the page title
	 */

	public String getTitle() {
		return LocalizedStringRepository.get("description.file_path");
	}

	/**
	 * When the dialog activates, update the formular with the state of the
	 * entry
	 */

	public void onActivate() {
		// Copies the entry's path and protocol into the form each time the page is shown.
		this.protocolBox.setSelectedItem(OrchestraModelImpl.getInstance()
				.getFileSystem(pathEntry.getProtocoll()));
		this.directoryPanel.setDirectory(pathEntry.getFilepath());
		this.protocolBox.removeActionListener(protocolListener);
		this.protocolBox.addActionListener(protocolListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Maps the combo index to a path hint: 0 local, 1 SMB, 2 NFS. Any other index
				// leaves the path field unchanged.
				switch (protocolBox.getSelectedIndex()) {
				case 0:
					directoryPanel.setDirectory(LOCALPATTERN);
					break;
				case 1:
					directoryPanel.setDirectory(SMBPATTERN);
					break;
				case 2:
					directoryPanel.setDirectory(NFSPATTERN);
					break;
				default:
					break;
				}
			}
		});
	}

	public void onDeactivate() {
		FileSystemDescriptor systemDescriptor = (FileSystemDescriptor) protocolBox
				.getSelectedItem();

		String filePath = directoryPanel.getDirectory();

		// A path still equal to one of the hints means nothing was entered, so null is stored,
		// which the validator reports as a missing path.
		if (filePath.equals(SMBPATTERN) || filePath.equals(NFSPATTERN)
				|| filePath.equals(LOCALPATTERN)) {
			filePath = null;
		}

		pathEntry.setFilepath(filePath);
		pathEntry.setProtocoll(systemDescriptor.getProtocol());
	}

	/**
	 * Return a task description, for the navigation bar
	 * 
	 * @return a task description for the UI
	 */

	public String getTaskDescription() {
		return LocalizedStringRepository
				.get("description.define_the_operating_system_directory");
	}

	@Override
	public EnvironmentEntry getEntry() {
		// Builds a new entry from the current form without touching pathEntry. Only type name,
		// path and protocol come from the form, and unlike onDeactivate a hint text is not cleared
		// here.
		FileEnvironmentEntry ret = new FileEnvironmentEntry("N/A", 0l);

		FileSystemDescriptor fsd = (FileSystemDescriptor) protocolBox
				.getSelectedItem();

		ret.setEntryTypeName(pathEntry.getEntryTypeName());
		ret.setFilepath(directoryPanel.getDirectory());
		String protocol = fsd.getProtocol();
		ret.setProtocoll(protocol);

		return ret;
	}
}
