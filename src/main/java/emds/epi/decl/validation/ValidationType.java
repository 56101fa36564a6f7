package emds.epi.decl.validation;

/**
 * Severity of a validation result.
 */
public enum ValidationType
{
	/** the element is invalid */
	ERROR
}
