/*
 * Runs recovery over every transaction the log reports as recoverable, either as a TABackgroundJob
 * or from the command line. Each transaction is rebuilt from its log entries and resources,
 * recovered, and has its adapters released. A failure is logged without stopping the loop over the
 * others.
 */
package emds.epi.impl.landscapedirectory.transaction;

import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.landscape.TABackgroundJob;
import emds.util.LogHelper;

import java.util.List;

/**
 * A recovery manager is used to restore and release transactions inside a
 * transaction log.
 * 
 * 
 *
 */
public class XARecoveryManager implements TABackgroundJob{

	private TransactionLog taLog;
	
	public XARecoveryManager(TransactionLog taLog){
		this.taLog = taLog;
	}

	public void recover(){
		List<String> recoverableTransactions = taLog.getTransactionForRecovery();
		XARecoverableTransaction recoverTA = null;
		for(String transaction:recoverableTransactions){
			// Reset so that when construction fails, the finally block does not release the
			// previous transaction's adapters.
			recoverTA = null;
			try{
				recoverTA = new XARecoverableTransaction(transaction,taLog,taLog.getLogEntries(transaction),taLog.getLogResources(transaction));
				recoverTA.recoverTransaction();
			}catch(Throwable e){
				LogHelper.logError("Failed to recover transaction: ["+transaction+"]",e);
			}finally{
				if (recoverTA != null) recoverTA.release();
			}
		}
	}
	

	@Override
	public void executeBackgroundJob() {
		// Catches everything, for example a failure in getTransactionForRecovery, so nothing
		// propagates to the caller running the job.
		try{
			recover();
		}catch(Throwable e){
			LogHelper.logError("Failed to recover transaction:",e);
		}
	}


	/**
	 * Standalone recovery run against a FileTransactionLog in the folder given as first argument.
	 */
	public static void main(String[] args) throws Exception {
		FileTransactionLog taLog = new FileTransactionLog();
		ConfigurationElement taLogElement = new ConfigurationElement("talog");
		// args[0] supplies the path attribute, so at least one argument is required.
		taLogElement.setAttribute("path", args[0]);
		taLog.loadConfiguration(taLogElement);
		XARecoveryManager recoveryManager = new XARecoveryManager(taLog);
		recoveryManager.recover();
	}	
}
