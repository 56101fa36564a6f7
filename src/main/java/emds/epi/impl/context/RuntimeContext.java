package emds.epi.impl.context;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The unit of work of a thread: its members are committed or rolled back and closed together.
 */
public class RuntimeContext
{
	private static final Map<String, ContextVariableHandler> HANDLERS = new LinkedHashMap<String, ContextVariableHandler>();
	private static final ThreadLocal<RuntimeContext> CURRENT = new ThreadLocal<RuntimeContext>();

	private final Map<String, ContextTransactionMember> variables = new HashMap<String, ContextTransactionMember>();
	private final List<ContextTransactionMember> members = new ArrayList<ContextTransactionMember>();

	/**
	 * Registers a handler creating a context object, replacing a former one of the same name.
	 * @param name the handler name
	 * @param handler the handler
	 */
	public static void registerHandler(String name, ContextVariableHandler handler)
	{
		synchronized (HANDLERS)
		{
			HANDLERS.put(name, handler);
		}
	}

	/**
	 * @return the current thread's context, created on the first call after the last close
	 */
	public static RuntimeContext obtainContext()
	{
		RuntimeContext context = CURRENT.get();
		if (context == null)
		{
			context = new RuntimeContext();
			CURRENT.set(context);
		}
		return context;
	}

	/**
	 * Gives the object of the handler whose class type is the given type, created once per context.
	 * @param type the handler's class type
	 * @return the member's context object
	 * @throws EpiBaseException if no handler has that type or the member cannot be created
	 */
	public Object getContextObject(Class<?> type) throws EpiBaseException
	{
		String name = null;
		synchronized (HANDLERS)
		{
			for (Map.Entry<String, ContextVariableHandler> entry : HANDLERS.entrySet())
			{
				if (entry.getValue().getClassType().equals(type))
				{
					name = entry.getKey();
					break;
				}
			}
		}
		if (name == null)
		{
			throw new TechnicalException("No context handler for " + type.getName(), false);
		}
		return getContextObject(name, type);
	}

	/**
	 * Gives the object of the handler registered under the name, created once per context.
	 * @param name the handler name, e.g. "DATABASECONTEXT"
	 * @param type the type of the object
	 * @return the member's context object
	 * @throws EpiBaseException if no handler has that name or the member cannot be created
	 */
	public Object getContextObject(String name, Class<?> type) throws EpiBaseException
	{
		ContextTransactionMember member = variables.get(name);
		if (member == null)
		{
			ContextVariableHandler handler;
			synchronized (HANDLERS)
			{
				handler = HANDLERS.get(name);
			}
			if (handler == null)
			{
				throw new TechnicalException("No context handler named " + name, false);
			}
			member = handler.createContextVariable(this, null);
			variables.put(name, member);
			registerMember(member);
		}
		return type.cast(member.getContextObject());
	}

	/**
	 * Adds a member that ends with this context.
	 * @param member the member
	 */
	public void registerMember(ContextTransactionMember member)
	{
		members.add(member);
	}

	/**
	 * Asks every member to vote, then commits every member.
	 * @throws EpiBaseException if a member votes against or fails to commit
	 */
	public void commit() throws EpiBaseException
	{
		for (ContextTransactionMember member : snapshot())
		{
			member.voteCommit();
		}
		for (ContextTransactionMember member : snapshot())
		{
			member.commit();
		}
	}

	/**
	 * Rolls back every member.
	 */
	public void rollback()
	{
		for (ContextTransactionMember member : snapshot())
		{
			member.rollback();
		}
	}

	/**
	 * Closes every member and ends this context: the thread's next context is a fresh one.
	 */
	public void close()
	{
		for (ContextTransactionMember member : snapshot())
		{
			member.close();
		}
		CURRENT.remove();
	}

	private List<ContextTransactionMember> snapshot()
	{
		return new ArrayList<ContextTransactionMember>(members);
	}
}
