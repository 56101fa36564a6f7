package emds.epi.impl.validation;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.decl.validation.ValidationType;

/**
 * Common checks of the entry validators; each failure adds an ERROR for the entry.
 */
public final class ValidationHelper
{
	private ValidationHelper()
	{
	}

	/**
	 * Reports an error when the value is null or empty.
	 *
	 * @param entry the entry checked
	 * @param value the value
	 * @param message the error message
	 * @param result receives the error
	 */
	public static void checkNullString(EnvironmentEntry entry, String value, String message, ValidationResult result)
	{
		if (value == null || value.length() == 0)
			addResult(entry, message, result);
	}

	/**
	 * Reports an error when the value is null.
	 *
	 * @param entry the entry checked
	 * @param value the value
	 * @param message the error message
	 * @param result receives the error
	 */
	public static void checkNullObject(EnvironmentEntry entry, Object value, String message, ValidationResult result)
	{
		if (value == null)
			addResult(entry, message, result);
	}

	/**
	 * Reports an error when the condition is false.
	 *
	 * @param entry the entry checked
	 * @param value the condition
	 * @param message the error message
	 * @param result receives the error
	 */
	public static void checkBooleanVal(EnvironmentEntry entry, boolean value, String message, ValidationResult result)
	{
		if (!value)
			addResult(entry, message, result);
	}

	/**
	 * Reports an error for the entry.
	 *
	 * @param entry the entry checked
	 * @param message the error message
	 * @param result receives the error
	 */
	public static void addResult(EnvironmentEntry entry, String message, ValidationResult result)
	{
		result.addResult(ValidationType.ERROR, entry.getReference(), null, entry.getName(), message);
	}
}
