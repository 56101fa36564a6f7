package emds.epi.graph.dialogs;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

/**
 * A wizard page that edits an environment entry: the fields are filled from the entry on
 * activation and written back on deactivation.
 */
public abstract class EntryPanelDescriptor extends LinkedPanelDescriptor
{
	/**
	 * Creates a page.
	 *
	 * @param id
	 *            the identifier of the page within its wizard
	 */
	public EntryPanelDescriptor(String id)
	{
		super(id);
	}

	/**
	 * Links the page after prev and sets the entry it edits.
	 *
	 * @param prev
	 *            the previous page, null for the first page
	 * @param entry
	 *            the entry to edit
	 * @param scenario
	 *            the scenario the entry belongs to
	 */
	public abstract void init(LinkedPanelDescriptor prev, EnvironmentEntry entry, ProcessScenario scenario);

	/**
	 * @return the component that renders the page
	 */
	public abstract Component getPanelComponent();

	/**
	 * @return the title shown above the page
	 */
	public abstract String getTitle();

	/**
	 * @return the description of the task of the page
	 */
	public abstract String getTaskDescription();

	/**
	 * Called when the page is shown: copies the entry into the fields.
	 */
	public abstract void onActivate();

	/**
	 * Called when the page is left: writes the fields back into the entry.
	 */
	public abstract void onDeactivate();

	/**
	 * @return a new entry built from the current field values
	 * @throws EpiBaseException
	 *             if the entry cannot be built
	 */
	public abstract EnvironmentEntry getEntry() throws EpiBaseException;

	/**
	 * @return whether the entry of this page can be tested
	 */
	public boolean isTestable()
	{
		return true;
	}

	/**
	 * @return whether the fields hold acceptable input
	 */
	public boolean checkInputFields()
	{
		return true;
	}

	/**
	 * Shows an error message in a dialog over the active window.
	 *
	 * @param message
	 *            the message
	 */
	public void showError(String message)
	{
		JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), message, getTitle(),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows the message of an error in a dialog over the active window.
	 *
	 * @param error
	 *            the error
	 */
	public void showError(Throwable error)
	{
		showError(error.getMessage() != null ? error.getMessage() : error.toString());
	}
}
