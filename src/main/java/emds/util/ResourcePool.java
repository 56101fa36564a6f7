package emds.util;

import emds.epi.decl.exceptions.EpiBaseException;

/**
 * Lends resources that a {@link ResourceFactory} creates and frees.
 * 
 * @param <R>
 *            the resource type
 * @param <C>
 *            the configuration a resource is created from
 */
public interface ResourcePool<R, C>
{
	/**
	 * Lends a resource, waiting as long as none may be lent.
	 * 
	 * @return the resource
	 * @throws EpiBaseException
	 *             when the resource cannot be created or the wait is interrupted
	 */
	R aquireResource() throws EpiBaseException;

	/**
	 * Lends a resource, waiting at most the given time while none may be lent.
	 * 
	 * @param timeoutMs
	 *            the longest wait in milliseconds; 0 or less: no wait
	 * @return the resource, or null when none could be lent in time
	 * @throws EpiBaseException
	 *             when the resource cannot be created or the wait is interrupted
	 */
	R aquireResource(long timeoutMs) throws EpiBaseException;

	/**
	 * Takes a lent resource back. A resource the pool does not lend (any more) is ignored.
	 * 
	 * @param resource
	 *            the resource
	 */
	void releaseResource(R resource);

	/**
	 * Sets the configuration of the resources and creates resources in advance.
	 * 
	 * @param count
	 *            how many resources to create
	 * @param config
	 *            the configuration of the resources
	 * @throws EpiBaseException
	 *             when a resource cannot be created
	 */
	void initialize(int count, C config) throws EpiBaseException;

	/**
	 * @param expirationMs
	 *            how long a resource may stay unused in the pool before it is freed; 0 or less:
	 *            without limit
	 */
	void setExpiration(long expirationMs);

	/**
	 * Frees the unused resources; the lent ones are freed when they come back.
	 */
	void reset();

	/**
	 * Frees every resource, lent or not.
	 */
	void close();
}
