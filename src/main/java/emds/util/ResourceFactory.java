package emds.util;

import emds.epi.decl.exceptions.EpiBaseException;

/**
 * Creates and frees the resources of a {@link ResourcePool}.
 * 
 * @param <R>
 *            the resource type
 * @param <C>
 *            the configuration a resource is created from
 */
public interface ResourceFactory<R, C>
{
	/**
	 * Creates a resource.
	 * 
	 * @param config
	 *            the configuration of the pool
	 * @param isInit
	 *            true when the pool is filled in advance by {@link ResourcePool#initialize}, false
	 *            when a caller asks for the resource
	 * @return the new resource
	 * @throws EpiBaseException
	 *             when the resource cannot be created
	 */
	R createResource(C config, boolean isInit) throws EpiBaseException;

	/**
	 * Frees a resource for good.
	 * 
	 * @param resource
	 *            a resource this factory created
	 */
	void freeResource(R resource);
}
