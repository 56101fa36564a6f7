package emds.epi.impl.landscapedirectory.transaction;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.landscape.XAAdapter;

import java.io.UnsupportedEncodingException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A transaction branch maps a 2PC resource to a unique identifiable sub transaction, thus make the resource 
 * participating in a XA 2PC transaction.
 * 
 *
 */
public class XATransactionBranch
{
    private Xid xaID;
    private XAAdapter xaadapter;
    private int branchState;
    private boolean isStarted = false;
    private boolean isSuspended = false;
    private TransactionLog taLog;
    private String taId;
    private String branchID;
    /**
     * Holds -1 until prepare runs; commit checks it to decide whether the resource is called.
     */
    private int prepResult = -1;

    /**
     * Standard constructor
     * 
     * @param taId
     *          the identifier of the parent transaction
     * @param branchID
     *          the identifier for the branch transaction
     * @param xaadapter
     *          an adapter that maps the XA resource, participating the branch
     * @param taLog
     *          the transaction log 
     * @throws UnsupportedEncodingException
     */
    public XATransactionBranch(String taId, String branchID, XAAdapter xaadapter, TransactionLog taLog) throws UnsupportedEncodingException
    {
        xaID = new OrcXAID(taId, branchID, 1);
        this.xaadapter = xaadapter;
        this.taLog = taLog;
        this.taId = taId;
        this.branchID = branchID;
    }

    /**
     * @return the XID of the branch transaction.
     */
    public Xid getXaID()
    {
        return xaID;
    }

    /**
     * @return the resource adapter
     */
    public XAAdapter getXAAdapter()
    {
        return xaadapter;
    }

    /**
     * @return 
     * 	the branch transactions state
     */
    public int getBranchState()
    {
        return branchState;
    }

    /**
     * 
     * @param branchState
     * 	the branch transactions state
     */
    public void setBranchState(int branchState)
    {
        this.branchState = branchState;
    }

    /**
     * suspends the branch transaction.
     * 
     * @throws XAException
     * @throws EpiBaseException
     */
    public void suspend() throws XAException, EpiBaseException
    {
        taLog.writeLogEntry(taId, XAConstants.SUSPEND_BRANCH, XAConstants.BEFORE, branchID);
        // A second suspend does not end the branch again on the resource.
        if (!isSuspended)
            xaadapter.getResource().end(xaID, XAResource.TMSUSPEND);
        taLog.writeLogEntry(taId, XAConstants.SUSPEND_BRANCH, XAConstants.AFTER, branchID);
        isSuspended = true;
    }

    /**
     * Resumes execution of the branch transaction. This only has an effect when the branch transaction is suspended.
     * 
     * @throws XAException
     * @throws EpiBaseException
     */
    public void resume() throws XAException, EpiBaseException
    {
        taLog.writeLogEntry(taId, XAConstants.RESUME_BRANCH, XAConstants.BEFORE, branchID);
        // Only a started, suspended branch is resumed on the resource; otherwise just the log
        // entries are written.
        if (isStarted && isSuspended)
            xaadapter.getResource().start(xaID, XAResource.TMRESUME);
        taLog.writeLogEntry(taId, XAConstants.RESUME_BRANCH, XAConstants.AFTER, branchID);
        isSuspended = false;
    }

    /**
     * start the branch transaction.
     * @throws XAException
     * @throws EpiBaseException
     */
    public void start() throws XAException, EpiBaseException
    {
        taLog.writeLogEntry(taId, XAConstants.START_BRANCH, XAConstants.BEFORE, branchID);
        // A repeated start is a no-op on the resource; after end, start calls the resource again
        // because end clears isStarted.
        if (!isStarted)
            xaadapter.getResource().start(xaID, XAResource.TMNOFLAGS);
        taLog.writeLogEntry(taId, XAConstants.START_BRANCH, XAConstants.AFTER, branchID);
        isStarted = true;
        isSuspended = false;
    }

    /**
     * ends the branch transaction.
     * @throws XAException
     * @throws EpiBaseException
     */
    public void end() throws XAException, EpiBaseException
    {
        if (isStarted)
        {
            taLog.writeLogEntry(taId, XAConstants.ENDBRANCH, XAConstants.BEFORE, branchID);
            getXAAdapter().getResource().end(xaID, XAResource.TMSUCCESS);
            taLog.writeLogEntry(taId, XAConstants.ENDBRANCH, XAConstants.AFTER, branchID);
        }
        // Setting isSuspended after end keeps a later suspend from ending the branch a second
        // time.
        isStarted = false;
        isSuspended = true;
    }

    /**
     * prepares the branch transaction.
     * @throws XAException
     * @throws EpiBaseException
     */
    public void prepare() throws XAException, EpiBaseException
    {
        taLog.writeLogEntry(taId, XAConstants.PREPARE_BRANCH, XAConstants.BEFORE, branchID);
        prepResult = getXAAdapter().getResource().prepare(xaID);
        // Under XA a read-only vote finishes the branch at prepare, so a completed commit entry is
        // logged at once.
        if (prepResult == XAResource.XA_RDONLY)
        {
            taLog.writeLogEntry(taId, XAConstants.COMMIT_BRANCH, XAConstants.AFTER, branchID);
        }
        taLog.writeLogEntry(taId, XAConstants.PREPARE_BRANCH, XAConstants.AFTER, branchID);
    }

    /**
     * commits the branch transaction.
     * @throws XAException
     * @throws EpiBaseException
     */
    public void commit() throws XAException, EpiBaseException
    {
        taLog.writeLogEntry(taId, XAConstants.COMMIT_BRANCH, XAConstants.BEFORE, branchID);
        // Only an XA_OK vote is committed on the resource; read-only and never-prepared branches
        // are only logged as committed.
        if (prepResult == XAResource.XA_OK)
            getXAAdapter().getResource().commit(xaID, false);
        taLog.writeLogEntry(taId, XAConstants.COMMIT_BRANCH, XAConstants.AFTER, branchID);
    }

    /**
     * rollbacks the branch transaction.
     * @throws XAException
     * @throws EpiBaseException
     */
    public void rollback() throws XAException, EpiBaseException
    {
        taLog.writeLogEntry(taId, XAConstants.ROLLBACK_BRANCH, XAConstants.BEFORE, branchID);
        // Rollback calls the resource whether or not the branch was prepared.
        getXAAdapter().getResource().rollback(xaID);
        taLog.writeLogEntry(taId, XAConstants.ROLLBACK_BRANCH, XAConstants.AFTER, branchID);
    }

    /**
     * releases the branch transaction resources.
     * @throws EpiBaseException
     */
    public void release() throws EpiBaseException
    {
        taLog.writeLogEntry(taId, XAConstants.RELEASE_BRANCH, XAConstants.BEFORE, branchID);
        // Releases the adapter's resources only; the XA branch state is not changed here.
        getXAAdapter().releaseResources();
        taLog.writeLogEntry(taId, XAConstants.RELEASE_BRANCH, XAConstants.AFTER, branchID);
    }
}
