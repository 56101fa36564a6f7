package emds.epi.decl.common;

/**
 * Delivery guarantee a runtime context runs under.
 */
public enum QualityOfService
{
	/** no delivery guarantee */
	BEST_EFFORT,
	/** transactional, exactly once */
	EXACTLY_ONCE
}
