package emds.util;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A bounded pool: at most <code>size</code> resources exist at once, lent or unused. A caller asks
 * for a resource with {@link #aquireResource()} (waits while all are lent) or
 * {@link #aquireResource(long)} (waits at most the timeout, 0 = no wait, then null). The most
 * recently returned resource is lent first; a resource unused for longer than the expiration is freed
 * on the next aquire or release.
 * 
 * @param <R>
 *            the resource type
 * @param <C>
 *            the configuration a resource is created from
 */
public class ResourcePoolImpl<R, C> implements ResourcePool<R, C>
{
	private final int size;
	private final ResourceFactory<R, C> factory;
	private C config;
	private long expiration;
	/** Unused resources, the most recently returned first. */
	private final LinkedList<Idle<R>> idle = new LinkedList<Idle<R>>();
	/** Lent resources with the generation they were lent in; reset starts a new generation. */
	private final Map<R, Integer> lent = new IdentityHashMap<R, Integer>();
	/** Resources being created outside the lock. */
	private int pending;
	private int generation;

	/**
	 * @param size
	 *            the most resources that exist at once
	 * @param factory
	 *            creates and frees the resources
	 * @param config
	 *            the configuration of the resources
	 */
	public ResourcePoolImpl(int size, ResourceFactory<R, C> factory, C config)
	{
		this.size = size;
		this.factory = factory;
		this.config = config;
	}

	/** {@inheritDoc} */
	@Override
	public R aquireResource() throws EpiBaseException
	{
		return aquire(true, 0L);
	}

	/** {@inheritDoc} */
	@Override
	public R aquireResource(long timeoutMs) throws EpiBaseException
	{
		return aquire(false, timeoutMs);
	}

	private R aquire(boolean unlimited, long timeoutMs) throws EpiBaseException
	{
		R resource = null;
		boolean create = false;
		C createConfig;
		List<R> expired;
		synchronized (this)
		{
			expired = takeExpired();
		}
		free(expired);
		synchronized (this)
		{
			long deadline = System.currentTimeMillis() + timeoutMs;
			try
			{
				while (idle.isEmpty() && lent.size() + pending >= size)
				{
					long rest = deadline - System.currentTimeMillis();
					if (!unlimited && rest <= 0)
					{
						break;
					}
					wait(unlimited ? 0L : rest);
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new TechnicalException(e, true);
			}
			if (!idle.isEmpty())
			{
				resource = idle.removeFirst().resource;
				lent.put(resource, Integer.valueOf(generation));
			}
			else if (lent.size() + pending < size)
			{
				pending++;
				create = true;
			}
			createConfig = config;
		}
		return create ? create(createConfig, false) : resource;
	}

	/**
	 * Creates a resource in a slot reserved through {@link #pending} and puts it among the unused
	 * (isInit) or the lent ones; the slot is given back when the creation fails.
	 */
	private R create(C createConfig, boolean isInit) throws EpiBaseException
	{
		R resource = null;
		try
		{
			resource = factory.createResource(createConfig, isInit);
			return resource;
		}
		finally
		{
			synchronized (this)
			{
				pending--;
				if (resource != null && isInit)
				{
					idle.addFirst(new Idle<R>(resource));
				}
				else if (resource != null)
				{
					lent.put(resource, Integer.valueOf(generation));
				}
				notifyAll();
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void releaseResource(R resource)
	{
		List<R> toFree;
		synchronized (this)
		{
			Integer lentIn = lent.remove(resource);
			if (lentIn == null)
			{
				return;
			}
			toFree = takeExpired();
			if (lentIn.intValue() == generation)
			{
				idle.addFirst(new Idle<R>(resource));
			}
			else
			{
				toFree.add(resource);
			}
			notifyAll();
		}
		free(toFree);
	}

	/**
	 * Creates unused resources in advance, as many as fit into the pool up to <code>count</code>.
	 */
	@Override
	public void initialize(int count, C config) throws EpiBaseException
	{
		synchronized (this)
		{
			this.config = config;
		}
		for (int i = 0; i < count; i++)
		{
			synchronized (this)
			{
				if (idle.size() + lent.size() + pending >= size)
				{
					return;
				}
				pending++;
			}
			create(config, true);
		}
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void setExpiration(long expirationMs)
	{
		this.expiration = expirationMs;
	}

	/** {@inheritDoc} */
	@Override
	public void reset()
	{
		List<R> toFree;
		synchronized (this)
		{
			generation++;
			toFree = takeIdle();
		}
		free(toFree);
	}

	/**
	 * Frees the unused and the lent resources; lent ones given back later are ignored. The pool can
	 * be used again afterwards.
	 */
	@Override
	public void close()
	{
		List<R> toFree;
		synchronized (this)
		{
			generation++;
			toFree = takeIdle();
			toFree.addAll(lent.keySet());
			lent.clear();
			notifyAll();
		}
		free(toFree);
	}

	/** Removes the unused resources older than the expiration; call with the lock held. */
	private List<R> takeExpired()
	{
		List<R> expired = new ArrayList<R>();
		if (expiration > 0)
		{
			long oldest = System.currentTimeMillis() - expiration;
			for (Iterator<Idle<R>> it = idle.iterator(); it.hasNext();)
			{
				Idle<R> entry = it.next();
				if (entry.since < oldest)
				{
					expired.add(entry.resource);
					it.remove();
				}
			}
		}
		return expired;
	}

	/** Removes all unused resources; call with the lock held. */
	private List<R> takeIdle()
	{
		List<R> all = new ArrayList<R>();
		for (Idle<R> entry : idle)
		{
			all.add(entry.resource);
		}
		idle.clear();
		return all;
	}

	private void free(List<R> resources)
	{
		for (R resource : resources)
		{
			factory.freeResource(resource);
		}
	}

	/** An unused resource and since when it is unused. */
	private static final class Idle<R>
	{
		final R resource;
		final long since = System.currentTimeMillis();

		Idle(R resource)
		{
			this.resource = resource;
		}
	}
}
