/*
 * Acts as the invocation handler of a dynamic proxy around a pooled XA connection. Any call to a
 * method named close, whatever its parameters, hands the wrapped connection back to the resource
 * pool and returns null. Every other call is forwarded to the wrapped connection.
 */
package emds.epi.impl.landscapedirectory.database;

import emds.epi.decl.server.landscape.entries.DatabaseEnvironmentEntry;
import emds.util.ResourcePool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.sql.XAConnection;

public class XAConnectionProxy implements InvocationHandler {

	private ResourcePool<XAConnection, DatabaseEnvironmentEntry> resourcePool;
	private XAConnection inner;

	public XAConnectionProxy(
			ResourcePool<XAConnection, DatabaseEnvironmentEntry> resourcePool,
			XAConnection inner) {
		this.resourcePool = resourcePool;
		this.inner = inner;
	}

	public XAConnection getInner() {
		return inner;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		if (method.getName().equals("close")) {

			// a close call returns the object to the
			// resource pool instead of closing it.
			resourcePool.releaseResource(inner);

			return null;
		} else {
			try {
				return method.invoke(inner, args);
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper, so callers see the wrapped connection's own
				// exception.
				throw e.getCause();
			}
		}
	}
}
