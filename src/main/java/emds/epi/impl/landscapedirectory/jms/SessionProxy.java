package emds.epi.impl.landscapedirectory.jms;

import emds.util.ResourcePool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.jms.Connection;
import javax.jms.Session;

/**
 * Invocation handler for a pooled JMS session proxy. close() hands the session back to the pool, and
 * every other call goes to the inner session.
 */
public class SessionProxy implements InvocationHandler
{
	private ResourcePool<Session, Connection> resourcePool;
	private Session inner;

	/**
	 * Creates the handler for a session taken from a pool.
	 * 
	 * @param resourcePool the pool the session came from
	 * @param inner the pooled session
	 */
	public SessionProxy(ResourcePool<Session, Connection> resourcePool, Session inner)
	{
		this.resourcePool = resourcePool;
		this.inner = inner;
	}

	/**
	 * Returns the pooled session behind the proxy.
	 * 
	 * @return the inner session
	 */
	public Session getInner()
	{
		return inner;
	}

	/**
	 * Returns the session to the pool on close(); forwards every other call to the inner session.
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		if (method.getName().equals("close"))
		{
			resourcePool.releaseResource(inner);
			return null;
		}
		try
		{
			return method.invoke(inner, args);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}
}
