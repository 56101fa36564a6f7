package emds.epi.decl.modell;

import java.io.Serializable;

/**
 * Reference to a model element by scenario, type name and ID.
 *
 * @param <T> the type of the referenced element
 */
public class Reference<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String processScenarioID;
	private final String typeName;
	private final long id;

	/**
	 * @param processScenarioID the ID of the scenario
	 * @param typeName the type name of the element
	 * @param id the ID of the element
	 */
	public Reference(String processScenarioID, String typeName, long id)
	{
		this.processScenarioID = processScenarioID;
		this.typeName = typeName;
		this.id = id;
	}

	/**
	 * @return the ID of the scenario
	 */
	public String getProcessScenarioID()
	{
		return processScenarioID;
	}

	/**
	 * @return the type name of the element
	 */
	public String getTypeName()
	{
		return typeName;
	}

	/**
	 * @return the ID of the element
	 */
	public long getID()
	{
		return id;
	}
}
