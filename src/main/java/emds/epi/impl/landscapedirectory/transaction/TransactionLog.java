package emds.epi.impl.landscapedirectory.transaction;

import emds.epi.decl.exceptions.TechnicalException;

import java.io.Serializable;
import java.util.List;

/**
 * A transaction log is used during transaction recovery. Every
 * action should be tracked inside the transaction log. The used information
 * is very transaction manager specific.
 * 
 * 
 * 
 */
public interface TransactionLog {

	/**
	 * Action names passed to this log are XAConstants strings.
	 */
	public void createLog(String transactionID,String info) throws TechnicalException;
	
	/**
	 * Callers in this package pass XAConstants.BEFORE or AFTER as mode. Branch actions carry the
	 * branch ID as info.
	 */
	public void writeLogEntry(String transactionID,String action, int mode,String info)throws TechnicalException;
	
	/**
	 * resid becomes the branch ID. Recovery casts resource to XAAdapter.
	 */
	public void attachBranchResource(String transactionID,String typ,String resid,Serializable resource)throws TechnicalException;

	public void releaseLog(String transactionID)throws TechnicalException;
	
	public void markForRecovery(String transactionID);
	public void markForRecovery();
	
	public List<String> getTransactionForRecovery();
	
	/**
	 * Recovery scans these entries from the end, so they must come back in write order.
	 */
	public List<TransactionLogEntry> getLogEntries(String transactionID)throws TechnicalException;	
	public List<TransactionLogResource> getLogResources(String transactionID)throws TechnicalException;
	
	public void writeCommitAdvise(String transactionID)throws TechnicalException;
}
