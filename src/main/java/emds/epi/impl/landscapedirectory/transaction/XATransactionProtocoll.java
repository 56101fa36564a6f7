package emds.epi.impl.landscapedirectory.transaction;

import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.landscape.TransactionHandler;
import emds.epi.decl.server.landscape.TransactionProtocol;

/**
 * The implementation of the two phase protocol as described by the XA standard.For documentation of the 
 * implementation of the two phase commit protocol see the XATransaction class.
 * 
 *
 */
public class XATransactionProtocoll implements TransactionProtocol
{

	/**a factory to create and manage transactions*/
	private TransactionFactoryImpl taFactory;
    private TransactionLog taLog;
    private XARecoveryManager recoveryManager;
    
    /**
     * the standard constructor
     * @param taFactory
     * 			A transaction factory.
     * @param taLog
     * 			A transaction log.
     */
    public XATransactionProtocoll(TransactionFactoryImpl taFactory, TransactionLog taLog)
    {
        this.taFactory = taFactory;
        this.taLog = taLog;
        // The recovery manager shares this log and runs as a background job of the factory.
        this.recoveryManager = new XARecoveryManager(taLog);
        taFactory.registerBackgroundJob(recoveryManager);
    }
 
    /**
     * {@inheritDoc}
     */
    @Override
    public TransactionHandler startTransaction(String uniqueIdentifier, boolean autoAbortOnRecovery, long delay) throws TechnicalException
    {
        // The log is created before the transaction object, and the auto-abort choice is stored in
        // it.
        taLog.createLog(uniqueIdentifier, (autoAbortOnRecovery ? XAConstants.AUTO_ABORT_ON : XAConstants.AUTO_ABORT_OFF));
        return new XATransaction(taFactory,this, uniqueIdentifier, taLog, delay);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finishTransaction(String identifier)
    {
        // Finishing only marks the log for recovery; the log is not removed here.
        taLog.markForRecovery(identifier);
    }
}
