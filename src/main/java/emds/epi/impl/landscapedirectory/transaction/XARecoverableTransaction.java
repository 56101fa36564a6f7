/*
 * Decides and replays the remaining steps of one logged transaction after an interruption.
 * recoverTransaction finds the last global action in the log and dispatches to one recoverFor
 * method. That method compares branch ids from STARTBRANCH entries with later branch entries to
 * find unfinished branches, drives them through XARecoverableBranch and brackets each step with
 * BEFORE and AFTER entries. Paths that finish a transaction release the log, and cases left alone
 * keep it for a later run; release must be called afterwards to free the branch adapters.
 */
package emds.epi.impl.landscapedirectory.transaction;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.landscape.XAAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.xa.XAException;

/**
 * Recovery logic of a single transaction. The recovery starts at the
 * last global action found in the transaction log. The algorithm to get this last state is 
 * to look from down up over the transaction log.
 * 
 * 
 *
 */
public class XARecoverableTransaction {
	private List<TransactionLogEntry> logEntries;
	/**
	 * Branches keyed by resource id, which must match the branch ids logged as STARTBRANCH info
	 * for the lookups in the recover methods.
	 */
	private Map<String,XARecoverableBranch> resources = new HashMap<String,XARecoverableBranch>();
	private TransactionLog taLog;
	private String transactionID;
	
	public XARecoverableTransaction(String transactionID,TransactionLog taLog,List<TransactionLogEntry> logEntries,List<TransactionLogResource> resources){
		this.logEntries = logEntries;
		this.transactionID = transactionID;
		this.taLog = taLog;
		if (resources != null){
			for(TransactionLogResource resource:resources){
				this.resources.put(resource.getResid(), new XARecoverableBranch(transactionID,resource.getResid(),(XAAdapter)resource.getResource()));
			}
		}
	}

	private int findLastAction(Set<String> actionMap){
		// Scans from the end, so the latest matching entry wins; for example, entries CREATED,
		// BEGIN, STARTBRANCH, PREPARE give index 3 for the global set.
		for(int i=logEntries.size()-1;i>=0;i--){
			String action = logEntries.get(i).getAction();		
			if (actionMap.contains(action)){
				return i;
			}
		}
		return -1;
	}
	
	public Set<String> getAllBranches(){
		Set<String> allBranches = new HashSet<String>();
		for(TransactionLogEntry entry:logEntries){
			if (XAConstants.START_BRANCH.equals(entry.getAction()))
				allBranches.add(entry.getInfo());
		}
		return allBranches;
	}

	/**
	 * Returns started branches that have no AFTER entry for the action; for example, started A and
	 * B with a COMMITBRANCH AFTER for A yields {B}. A BEFORE entry alone does not count.
	 */
	private Set<String> findOpenBranchAction(int startIdx, String action){
		Set<String> openBranches = getAllBranches();
		for(int i=startIdx;i<logEntries.size();i++){
			TransactionLogEntry entry = logEntries.get(i);
			if (action.equals(entry.getAction()) && entry.getMode() == XAConstants.AFTER){
				openBranches.remove(entry.getInfo());
			}
		}
		return openBranches;
	}
	
	/**
	 * Unlike findOpenBranchAction, an entry with the action counts whatever its mode, and the
	 * result is not limited to started branches.
	 */
	private Set<String> findActiveAndFinishedBranchAction(int startIdx, String action){
		Set<String> openBranches = new HashSet<String>();
		for(int i=startIdx;i<logEntries.size();i++){
			TransactionLogEntry entry = logEntries.get(i);
			if (action.equals(entry.getAction())){
				openBranches.add(entry.getInfo());
			}
		}
		return openBranches;
	}
	
	private void recoverForCommit(TransactionLogEntry context,int startPos) throws XAException,EpiBaseException{
		// COMMIT AFTER as the last global action means the commit completed; the method returns
		// without releasing the log.
		if (context.getAction().equals(XAConstants.COMMIT) && 
			context.getMode() == XAConstants.AFTER){
			return;
		}
		// Commits only branches without a COMMITBRANCH AFTER, so a run that stopped midway
		// continues with the rest.
		for(String branchId:findOpenBranchAction(0,XAConstants.COMMIT_BRANCH)){
			taLog.writeLogEntry(this.transactionID,XAConstants.COMMIT_BRANCH,XAConstants.BEFORE,branchId);
			resources.get(branchId).commit();
			taLog.writeLogEntry(this.transactionID,XAConstants.COMMIT_BRANCH,XAConstants.AFTER,branchId);
		}
		taLog.writeLogEntry(this.transactionID,XAConstants.COMMIT,XAConstants.AFTER,null);
		taLog.releaseLog(transactionID);				
	}

	/**
	 * Rolls back each given branch that the resource still reports in its recover list, then
	 * writes ROLLBACK AFTER and releases the log.
	 */
	private void rollbackInDoubtBranches(Set<String> branchIds) throws XAException,EpiBaseException{
		for(String branchId:branchIds){
			// The Xid is rebuilt with the same ids and format id 1 that XARecoverableBranch uses,
			// so equals matches this branch's entry in the recover list.
			if (resources.get(branchId).recover(
					new OrcXAID(transactionID,branchId,1))){
				taLog.writeLogEntry(this.transactionID,XAConstants.ROLLBACK_BRANCH,XAConstants.BEFORE,branchId);
				resources.get(branchId).rollback();
				taLog.writeLogEntry(this.transactionID,XAConstants.ROLLBACK_BRANCH,XAConstants.AFTER,branchId);
			}
		}
		taLog.writeLogEntry(this.transactionID,XAConstants.ROLLBACK,XAConstants.AFTER,null);
		taLog.releaseLog(transactionID);
	}

	private void recoverForRollback(TransactionLogEntry context,int startPos) throws XAException,EpiBaseException{
		if (context.getAction().equals(XAConstants.ROLLBACK) && 
			context.getMode() == XAConstants.AFTER){
			return;
		}
		// Branches that already have a ROLLBACKBRANCH AFTER entry are taken as done and not
		// checked again.
		rollbackInDoubtBranches(findOpenBranchAction(0,XAConstants.ROLLBACK_BRANCH));
	}
	
	private void recoverForBegin(TransactionLogEntry context,int startPos) throws XAException,EpiBaseException{
		// A transaction last seen in BEGIN has no prepare or commit logged, so every started
		// branch is a candidate for rollback.
		rollbackInDoubtBranches(getAllBranches());
	}
		
	/**
	 * With AUTO_ABORT_OFF in entry 0, nothing is rolled back and the log is kept. Otherwise every
	 * branch with a PREPAREBRANCH entry is checked (they lie between PREPARE BEFORE and AFTER).
	 */
	private void recoverForPrepare(TransactionLogEntry context,int startPos) throws XAException,EpiBaseException{
		// The log is non-empty here because recoverTransaction found a global action in it.
		TransactionLogEntry start = logEntries.get(0);
		if (start.getInfo().equals(XAConstants.AUTO_ABORT_OFF)){			
			return;
		}
		rollbackInDoubtBranches(findActiveAndFinishedBranchAction(0,XAConstants.PREPARE_BRANCH));

	}
	
	private void recoverForAdvise(TransactionLogEntry context,int startPos)throws EpiBaseException, XAException{
		// With COMMIT_ADVISE only in BEFORE mode nothing is done, and the log is kept for a later
		// run.
		if (context.getAction().equals(XAConstants.COMMIT_ADVISE) && 
				context.getMode() == XAConstants.AFTER	){
			for(String branchId:findOpenBranchAction(0,XAConstants.COMMIT_BRANCH)){
				taLog.writeLogEntry(this.transactionID,XAConstants.COMMIT_BRANCH,XAConstants.BEFORE,branchId);
				resources.get(branchId).commit();
				taLog.writeLogEntry(this.transactionID,XAConstants.COMMIT_BRANCH,XAConstants.AFTER,branchId);
			}
			taLog.writeLogEntry(this.transactionID,XAConstants.COMMIT,XAConstants.AFTER,null);
			taLog.releaseLog(transactionID);										
		}
	}
	
	private void recoverForRelease(TransactionLogEntry context,int startPos)throws EpiBaseException, XAException{
		if (context.getAction().equals(XAConstants.RELEASE) && 
				context.getMode() == XAConstants.BEFORE	){
			// Only RELEASE BEFORE releases the open branches and writes COMMIT AFTER; with RELEASE
			// AFTER the log is just released.
			for(String branchId:findOpenBranchAction(0,XAConstants.RELEASE_BRANCH)){
				taLog.writeLogEntry(this.transactionID,XAConstants.RELEASE_BRANCH,XAConstants.BEFORE,branchId);
				resources.get(branchId).release();
				taLog.writeLogEntry(this.transactionID,XAConstants.RELEASE_BRANCH,XAConstants.AFTER,branchId);
			}
			taLog.writeLogEntry(this.transactionID,XAConstants.COMMIT,XAConstants.AFTER,null);								
		}
		taLog.releaseLog(transactionID);
	}

	/**
	 * Frees every branch adapter; XARecoveryManager calls it after each recovery attempt,
	 * including a failed one.
	 */
	public void release(){
		for(XARecoverableBranch resource:resources.values()){
			resource.release();
		}
	}
	
	public void recoverTransaction()throws EpiBaseException,XAException{
		int actionIdx = findLastAction(XAConstants.GLOBAL_ACTIONS);
		// A log without any global action is dropped at once.
		if (actionIdx == -1) {
			taLog.releaseLog(transactionID);
			return;
		}
		
		TransactionLogEntry lastAction = logEntries.get(actionIdx);
		// A log whose last global action is CREATED is kept untouched.
		if (lastAction.getAction().equals(XAConstants.CREATED)) return;		
		if (lastAction.getAction().equals(XAConstants.BEGIN)){
			recoverForBegin(lastAction,actionIdx);
		}else if (lastAction.getAction().equals(XAConstants.ROLLBACK)){
			recoverForRollback(lastAction,actionIdx);
		}else if (lastAction.getAction().equals(XAConstants.COMMIT)){
			recoverForCommit(lastAction,actionIdx);
		}else if (lastAction.getAction().equals(XAConstants.PREPARE)){
			recoverForPrepare(lastAction,actionIdx);
		}else if (lastAction.getAction().equals(XAConstants.COMMIT_ADVISE)){
			recoverForAdvise(lastAction,actionIdx);
		}else if (lastAction.getAction().equals(XAConstants.RELEASE)){
			recoverForRelease(lastAction,actionIdx);
		}
	}
	
	
}
