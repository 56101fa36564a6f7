package emds.epi.decl.modell;

import emds.epi.decl.exceptions.EpiBaseException;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * Base of every environment entry of a process scenario.
 */
public abstract class EnvironmentEntry implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String processScenarioID;
	private final long id;
	private String name;
	private String entryTypeName;

	/**
	 * @param processScenarioID the ID of the scenario owning the entry
	 * @param id the ID of the entry
	 */
	public EnvironmentEntry(String processScenarioID, long id)
	{
		this.processScenarioID = processScenarioID;
		this.id = id;
	}

	/**
	 * @return the name of the entry
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name of the entry
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the ID of the scenario owning the entry
	 */
	public String getProcessScenarioID()
	{
		return processScenarioID;
	}

	/**
	 * @return the ID of the entry
	 */
	public long getID()
	{
		return id;
	}

	/**
	 * @return the name of the entry type
	 */
	public String getEntryTypeName()
	{
		return entryTypeName;
	}

	/**
	 * @param entryTypeName the name of the entry type
	 */
	public void setEntryTypeName(String entryTypeName)
	{
		this.entryTypeName = entryTypeName;
	}

	/**
	 * @return a reference to this entry
	 */
	public Reference<EnvironmentEntry> getReference()
	{
		return new Reference<EnvironmentEntry>(processScenarioID, entryTypeName, id);
	}

	/**
	 * @return the qualified name of this entry
	 */
	public QName getQualifiedName()
	{
		return ReferenceFactory.buildQualifiedName(processScenarioID, entryTypeName, id, name);
	}

	/**
	 * Copies the state of this entry (name and entry type name) to the target.
	 *
	 * @param target the entry receiving the state
	 * @throws EpiBaseException when the state cannot be copied
	 */
	public void copyState(EnvironmentEntry target) throws EpiBaseException
	{
		target.name = name;
		target.entryTypeName = entryTypeName;
	}
}
