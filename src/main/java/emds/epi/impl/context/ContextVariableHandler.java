package emds.epi.impl.context;

import emds.epi.decl.common.QualityOfService;
import emds.epi.decl.exceptions.EpiBaseException;

/**
 * Creates the member a {@link RuntimeContext} holds for one kind of context object.
 */
public interface ContextVariableHandler
{
	/**
	 * @param owner the context
	 * @param qos the context's quality of service
	 * @return the new member
	 * @throws EpiBaseException if it cannot be created
	 */
	ContextTransactionMember createContextVariable(RuntimeContext owner, QualityOfService qos) throws EpiBaseException;

	/**
	 * @return the type under which the member is looked up by {@link RuntimeContext#getContextObject(Class)}
	 */
	Class<?> getClassType();
}
