package emds.epi.decl.validation;

import emds.epi.decl.modell.EnvironmentEntry;

/**
 * Checks an environment entry and reports every rule it breaks.
 */
public interface EnvironmentEntryValidator
{
	/**
	 * @param entry the entry to check
	 * @param result receives the findings
	 */
	void validateEnvironmentEntry(EnvironmentEntry entry, ValidationResult result);
}
