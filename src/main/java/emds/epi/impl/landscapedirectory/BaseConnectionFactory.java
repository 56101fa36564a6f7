package emds.epi.impl.landscapedirectory;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.EnvironmentEntry;

/**
 * Base of the landscape connection factories: holds the environment entry a factory is configured by.
 */
public abstract class BaseConnectionFactory
{
	/** the entry this factory was created for */
	protected EnvironmentEntry environmentEntry;

	private boolean supportsDynamicOverwrite;

	/**
	 * Creates a factory for an environment entry.
	 * 
	 * @param environmentEntry the entry that configures the factory
	 * @throws EpiBaseException if a subclass cannot be configured from the entry
	 */
	public BaseConnectionFactory(EnvironmentEntry environmentEntry) throws EpiBaseException
	{
		this.environmentEntry = environmentEntry;
	}

	/**
	 * Returns the entry this factory was created for.
	 * 
	 * @return the environment entry
	 */
	public EnvironmentEntry getEntry()
	{
		return environmentEntry;
	}

	/**
	 * Returns the entry as the given entry type.
	 * 
	 * @param type the expected entry class
	 * @return the entry cast to type
	 */
	public <T extends EnvironmentEntry> T getTypedEntry(Class<T> type)
	{
		return type.cast(environmentEntry);
	}

	/**
	 * Sets whether the entry's values may be overwritten dynamically at runtime.
	 * 
	 * @param supportsDynamicOverwrite true when dynamic overwrite is allowed
	 */
	public void setSupportsDynamicOverwrite(boolean supportsDynamicOverwrite)
	{
		this.supportsDynamicOverwrite = supportsDynamicOverwrite;
	}

	/**
	 * Tests the entry. Factories that can test their entry override this; the base always fails.
	 * 
	 * @throws EpiBaseException always, saying that the entry cannot be tested
	 */
	public void testEntry() throws EpiBaseException
	{
		throw new TechnicalException("The environment entry " + environmentEntry.getName() + " cannot be tested", false);
	}
}
