/*
 * Wraps one XA branch of a logged transaction for recovery: it builds the branch Xid from the
 * transaction and branch ids with format id 1 and runs commit, prepare or rollback against the
 * adapter's resource. XAER_NOTA from the resource is ignored, so repeating a step for a branch the
 * resource no longer knows does not fail.
 */
package emds.epi.impl.landscapedirectory.transaction;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.landscape.XAAdapter;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A recoverable branch which is identified by a transactionID, branchID and an xaAdapter.
 */
public class XARecoverableBranch {

	private XAAdapter xaAdapter;
	private Xid xaID;
	
	public XARecoverableBranch(String transactionID,String branchID,XAAdapter xaAdapter){
		this.xaAdapter = xaAdapter;
		xaID = new OrcXAID(transactionID,branchID,1);
	}
	
	public XAResource getResource() throws EpiBaseException{
		return xaAdapter.getResource();
	}
	
	public void release(){
		xaAdapter.releaseResources();
	}
	
	public Xid getXaID(){
		return xaID;
	}
	
	public void commit() throws XAException, EpiBaseException{
		try{
			getResource().commit(xaID, false);
		}catch(XAException xa){
			if (xa.errorCode != XAException.XAER_NOTA) throw xa;
		}
	}
	
	public void prepare() throws XAException, EpiBaseException{
		try{
			getResource().prepare(xaID);
		}catch(XAException xa){
			if (xa.errorCode != XAException.XAER_NOTA) throw xa;
		}
	}
	
	public void rollback() throws XAException, EpiBaseException{
		try{
			getResource().rollback(xaID);
		}catch(XAException xa){
			if (xa.errorCode != XAException.XAER_NOTA) throw xa;
		}
	}
	
	public boolean recover(Xid xidCurr) throws XAException, EpiBaseException{
		// One call with both scan flags fetches the whole recover list; when xidCurr is an
		// OrcXAID, the match compares global id and branch qualifier bytes against any Xid.
		for (Xid xid : getResource().recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN)) {
			if (xidCurr.equals(xid)){
				return true;
			}
		}
		return false;
	}
	
}
