/*
 * Context variable handler that gives each runtime context its own DatabaseTransactionMember, the
 * per-context list of connections that commit and roll back together.
 */
package emds.epi.impl.landscapedirectory.database;

import emds.epi.decl.common.QualityOfService;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.impl.context.ContextTransactionMember;
import emds.epi.impl.context.ContextVariableHandler;
import emds.epi.impl.context.RuntimeContext;

public class DatabaseRuntimeContext implements ContextVariableHandler
{
    public ContextTransactionMember createContextVariable(RuntimeContext owner, QualityOfService qos) throws EpiBaseException
    {
    	// Create a new DatabaseTransactionMember  
    	return new DatabaseTransactionMember();
    }


	/**
	 * Class key under which that member is looked up.
	 */
	public Class<?> getClassType()
	{
		return DatabaseTransactionMember .class;
	}

}
