package emds.util;

import emds.epi.decl.exceptions.EpiBaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * A pool that keeps nothing: every aquire creates a resource and every release frees it, without a
 * bound and without waiting.
 * 
 * @param <R>
 *            the resource type
 * @param <C>
 *            the configuration a resource is created from
 */
public class DirectResourcePoolImpl<R, C> implements ResourcePool<R, C>
{
	private final ResourceFactory<R, C> factory;
	private C config;
	/** The lent resources, freed by {@link #close()}. */
	private final Set<R> lent = Collections.newSetFromMap(new IdentityHashMap<R, Boolean>());

	/**
	 * @param factory
	 *            creates and frees the resources
	 * @param config
	 *            the configuration of the resources
	 */
	public DirectResourcePoolImpl(ResourceFactory<R, C> factory, C config)
	{
		this.factory = factory;
		this.config = config;
	}

	/** Creates a resource. */
	@Override
	public R aquireResource() throws EpiBaseException
	{
		C createConfig;
		synchronized (this)
		{
			createConfig = config;
		}
		R resource = factory.createResource(createConfig, false);
		synchronized (this)
		{
			lent.add(resource);
		}
		return resource;
	}

	/** Creates a resource; creating never waits, so the timeout does not apply. */
	@Override
	public R aquireResource(long timeoutMs) throws EpiBaseException
	{
		return aquireResource();
	}

	/** Frees the resource. */
	@Override
	public void releaseResource(R resource)
	{
		synchronized (this)
		{
			if (!lent.remove(resource))
			{
				return;
			}
		}
		factory.freeResource(resource);
	}

	/**
	 * Sets the configuration of later resources; none are created in advance, since this pool keeps
	 * no unused resources.
	 */
	@Override
	public synchronized void initialize(int count, C config)
	{
		this.config = config;
	}

	/** Has no effect: this pool keeps no unused resources that could expire. */
	@Override
	public void setExpiration(long expirationMs)
	{
	}

	/** Has no effect: there are no unused resources, and lent ones are freed on release anyway. */
	@Override
	public void reset()
	{
	}

	/** Frees the lent resources; given back later, they are ignored. */
	@Override
	public void close()
	{
		List<R> toFree;
		synchronized (this)
		{
			toFree = new ArrayList<R>(lent);
			lent.clear();
		}
		for (R resource : toFree)
		{
			factory.freeResource(resource);
		}
	}
}
