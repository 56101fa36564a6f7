/*
 * Runs a two-phase commit over a set of XA branches, one per registered resource name, and records
 * each step in a shared transaction log. After beginTransaction, resources are added with
 * registerResource. prepareTransaction and then commitTransaction follow, or rollbackTransaction
 * at any point before the commit. Each phase ends all branches, writes a BEFORE entry, calls the
 * phase on every branch, writes an AFTER entry and then sets the integer state. An XAException
 * during a phase writes an ERROR entry, detaches the transaction from the factory and surfaces as
 * a TechnicalException. A successful commit or rollback releases the branches, notifies the
 * factory and releases the log.
 */
package emds.epi.impl.landscapedirectory.transaction;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.identityservice.IdentifierStrategy;
import emds.epi.decl.server.identityservice.IdentityService;
import emds.epi.decl.server.landscape.TransactionHandler;
import emds.epi.decl.server.landscape.TransactionProtocol;
import emds.epi.decl.server.landscape.TransactionResource;
import emds.epi.decl.server.landscape.XAAdapter;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.context.TransactionAdapter;
import emds.util.LocalizedStringRepository;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.xa.XAException;
import javax.xml.namespace.QName;

/**
 * A simple implementation of the two phase commit protocol as specified by the XA standard. This implementation has limited fault tolerance
 * provided by utilizing a transaction log.
 * This implementation does not support the single phase commit optimization.
 * 
 *
 */
public class XATransaction implements TransactionHandler
{


	/**
	 * Logger
	 */
    protected static Logger logger = Logger.getLogger("emds.epi.runtime");
    /**
     * Holds 0 until begin, then 1 after begin, 4 after prepare, 2 after commit, 3 after rollback,
     * and 5 once release has freed the log; commitTransaction accepts only 4, and
     * rollbackTransaction refuses 2 and 5.
     */
    private int state;
    private String taIdentifier;
    /**
     * Keyed by the resource QName wrapped in XABranchKey, so each name has at most one branch; the
     * phase loops walk HashMap values, so the order in which branches are processed is
     * unspecified.
     */
    private Map<XABranchKey,XATransactionBranch> transactionBranch = new HashMap<XABranchKey,XATransactionBranch>();
    private TransactionFactoryImpl taFactory;
    private TransactionLog taLog;
    private TransactionProtocol protocoll;
    private String owner;
    /**
     * Once hasExpired sets this flag, it is never cleared.
     */
    private boolean timeOutOccured = false;
    /**
     * A value of -1 marks a transaction that has not begun; hasExpired reports false while it
     * holds.
     */
    private long endTime = -1;
    private long delay;

    /**
     * Standard constructor
     * 
     * @param taFactory
     *          The TransactionFactory which has created this transaction
     * @param protocoll
     *          the used {@link TransactionProtocol}
     * @param taIdentifier
     *          the unique transaction identifier
     * @param taLog
     *          the transaction log
     * @param delay milliseconds until the transaction times out.
     */
    public XATransaction(TransactionFactoryImpl taFactory,TransactionProtocol protocoll, String taIdentifier, TransactionLog taLog, long delay)
    {
        this.taIdentifier = taIdentifier;
        this.taFactory = taFactory;
        this.taLog = taLog;
        this.protocoll = protocoll;
        this.delay = delay;
    }

    public void setOwner(String identifier)
    {
         owner = identifier;        
    }

    public String getOwner()
    {
        return owner;        
    }

    @Override
    public TransactionProtocol getProtocoll()
    {
        return protocoll;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTransactionIdentifier()
    {
        return taIdentifier;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getTransactionState()
    {
        return state;
    }

    /**
     * @return the transaction type, always "2PC".
     */
    public String getTransactionType()
    {
        return "2PC";
    }

    /**
     * Begins the transaction and starts its timeout.
     */
    public void beginTransaction() throws EpiBaseException
    {
        // The BEGIN entry is written first, so if logging throws, endTime stays -1 and state stays
        // 0.
        taLog.writeLogEntry(taIdentifier, XAConstants.BEGIN, XAConstants.NOOP, null);
        // For example, delay 30000 at time T gives an endTime of T+30000, while a delay of 0 or
        // less means Long.MAX_VALUE, so the transaction never expires.
        if( delay > 0 )
        {
            endTime = System.currentTimeMillis() + delay;
        }
        else
        {
            endTime = Long.MAX_VALUE;            
        }
        state = 1;
    }

    private void endBranches() throws EpiBaseException, XAException
    {
        Iterator<XATransactionBranch> branches = transactionBranch.values().iterator();
        while (branches.hasNext())
        {
            XATransactionBranch branch = branches.next();
            branch.end();
        }
    }

    /**
     * Commits all branches of a prepared transaction and releases it.
     */
    public void commitTransaction() throws EpiBaseException
    {
        // State 4 is set only by a completed prepareTransaction, so a commit without a prior
        // successful prepare lands in the error branch.
        if (state == 4)
        {
            try
            {
                // Branches already ended during prepare are no longer marked started, so for them
                // this only resets their flags without calling the resource again.
                endBranches();
                taLog.writeLogEntry(taIdentifier, XAConstants.COMMIT, XAConstants.BEFORE, null);
                Iterator<XATransactionBranch> branches = transactionBranch.values().iterator();
                while (branches.hasNext())
                {
                    XATransactionBranch branch = branches.next();
                    // A branch whose prepare returned XA_RDONLY writes only its log entries here,
                    // because it calls the resource commit only when prepare returned XA_OK.
                    branch.commit();
                }
                taLog.writeLogEntry(taIdentifier, XAConstants.COMMIT, XAConstants.AFTER, null);
                state = 2;

            }
            catch (XAException e)
            {
                // If one branch fails, the branches after it are not committed, state stays 4 and
                // release is skipped; the factory only detaches the transaction.
                taLog.writeLogEntry(taIdentifier, XAConstants.COMMIT, XAConstants.ERROR, e.getMessage());
                taFactory.detachTransaction(taIdentifier);
                throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_commit_transaction"), e, true);
            }
            // Release moves the state to 5, which is what later makes rollbackTransaction refuse.
            release();
        }
        else
        {
            // The transaction stays unchanged apart from an ERROR entry with no message.
            taLog.writeLogEntry(taIdentifier, XAConstants.COMMIT, XAConstants.ERROR, null);
            throw new TechnicalException(LocalizedStringRepository.get("exception.transaction_is_in_invalid_state"), false);
        }


    }

    /**
     * Rolls back all branches of a not yet committed transaction and releases it.
     */
    public void rollbackTransaction() throws EpiBaseException
    {
        // Rollback is allowed in every state except committed or released (5 follows every commit),
        // including before prepare.
        if (state != 2 && state != 5)
        {
            try
            {
                endBranches();
                taLog.writeLogEntry(taIdentifier, XAConstants.ROLLBACK, XAConstants.BEFORE, null);
                Iterator<XATransactionBranch> branches = transactionBranch.values().iterator();
                while (branches.hasNext())
                {
                    XATransactionBranch branch = branches.next();
                    branch.rollback();
                }
                taLog.writeLogEntry(taIdentifier, XAConstants.ROLLBACK, XAConstants.AFTER, null);
                // State 3 is set only after every branch rolls back, and release then normally
                // replaces it with 5.
                state = 3;
            }
            catch (XAException e)
            {
                taLog.writeLogEntry(taIdentifier, XAConstants.ROLLBACK, XAConstants.ERROR, e.getMessage());
                // As with a failed commit, the branches are left unreleased and the state is not
                // changed.
                taFactory.detachTransaction(taIdentifier);
                throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_rollback_transaction"), e, true);
            }
            release();
        }
        else
        {
        	taLog.writeLogEntry(taIdentifier, XAConstants.ROLLBACK, XAConstants.ERROR, null);
        	throw new TechnicalException(LocalizedStringRepository.get("exception.transaction_is_in_invalid_state"), false);
        }
    }

    /**
     * Releases all branch resources and the transaction log.
     */
    public void release()
    {

        // Branches are released before the factory is notified and before the log is freed.
        releaseAllResources();
        taFactory.onTransactionRelease(this);
        try
        {
            taLog.releaseLog(taIdentifier);
            // State becomes 5 only if releaseLog succeeds; on a TechnicalException the error is
            // logged and the previous state remains.
            state = 5;
        }
        catch (TechnicalException e)
        {
            logger.log(Level.SEVERE, "failed to release XA transaction log", e);
        }
    }

    private void releaseAllResources()
    {
        Iterator<XATransactionBranch> branches = transactionBranch.values().iterator();
        while (branches.hasNext())
        {
            XATransactionBranch branch = branches.next();
            try
            {
                // A failure on one branch is logged and the loop goes on, so the remaining
                // branches are still released.
                branch.release();
            }
            catch (EpiBaseException e)
            {
                logger.log(Level.SEVERE, "failed to close XA transaction branch", e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void leaveTransactionScope() throws TechnicalException
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enterTransactionScope() throws TechnicalException
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerResource(QName identifier, TransactionResource taResource) throws EpiBaseException
    {
        // Branch identifiers come from the LOCALIDENT strategy of the registered IdentityService.
        IdentityService identityService = (IdentityService) ServiceRegistry.getServiceInstance("IdentityService", IdentityService.class);
        IdentifierStrategy identStrategy = identityService.getStrategy("LOCALIDENT");
        XABranchKey branchKey = new XABranchKey(identifier);
        // Registering a second resource under the same QName throws and keeps the existing branch.
        if (!transactionBranch.containsKey(branchKey))
        {
            XATransactionBranch branch = null;
            String branchIdentifier = identStrategy.getStringIdentifier("XABRANCHID", null);
            try
            {
                // The resource must be an XAAdapter; a failed cast, log error or start error is
                // wrapped in a TechnicalException, and the branch is then not added to the map
                // even if it was already attached in the log.
                branch = new XATransactionBranch(taIdentifier, branchIdentifier, (XAAdapter) taResource, taLog);
                taLog.attachBranchResource(taIdentifier, "BRANCH", branchIdentifier, (XAAdapter) taResource);
                branch.start();
            }
            catch (Exception e)
            {
                throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_create_transaction_branch"), e, false);
            }
            transactionBranch.put(branchKey, branch);
        }
        else
        {
            throw new TechnicalException(LocalizedStringRepository.get("exception.resource_{0}_already_registered_for_this_transaction", new Object[] {identifier}), false);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
	public <T extends TransactionResource> T lookupResource(QName identifier, Class<T> requiredClass)
    {
        // The method returns null for an unregistered name, and requiredClass.cast throws
        // ClassCastException if the adapter is not of that type.
        XABranchKey branchKey = new XABranchKey(identifier);
        if (transactionBranch.containsKey(branchKey))
        {
            return requiredClass.cast(transactionBranch.get(branchKey).getXAAdapter());
        }
        else
        {
            return null;
        }
    }

    /**
     * @return always true.
     */
    public boolean requireThreadScope()
    {
        return true;
    }

    /**
     * Ends and prepares all branches of the transaction.
     */
    public void prepareTransaction() throws EpiBaseException
    {
        try
        {
            // Prepare checks no state; each branch stores its prepare result, which later decides
            // whether its commit reaches the resource.
            endBranches();
            taLog.writeLogEntry(taIdentifier, XAConstants.PREPARE, XAConstants.BEFORE, null);
            Iterator<XATransactionBranch> branches = transactionBranch.values().iterator();
            while (branches.hasNext())
            {
                XATransactionBranch branch = branches.next();
                branch.prepare();
            }
            taLog.writeLogEntry(taIdentifier, XAConstants.PREPARE, XAConstants.AFTER, null);
            // Reaching state 4 is what allows commitTransaction to proceed.
            state = 4;
        }
        catch (XAException e)
        {
            // On failure the state keeps its previous value, so a later rollback is still
            // accepted.
            taLog.writeLogEntry(taIdentifier, XAConstants.PREPARE, XAConstants.ERROR, e.getMessage());
            taFactory.detachTransaction(taIdentifier);
            throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_prepare_transaction"), e, true);
        }

    }

    /**
     * Registers the transaction with the runtime context so it is committed when the context is closed
     * without a rollback.
     */
    public void commitTransactionOnContextEnd() throws TechnicalException
    {
    	// The commit advice is logged before the callback is registered with the current runtime
    	// context.
    	taLog.writeCommitAdvise(taIdentifier);
        // The context calls rollback to veto the commit and close to trigger it; each registration
        // gets its own isRollback flag.
        RuntimeContext.obtainContext().registerMember(new TransactionAdapter()
        {
            boolean isRollback = false;

            public void rollback()
            {
                isRollback = true;
            }

            public void close()
            {
                // Commit at context close runs only if no rollback was signalled; it still needs
                // state 4, so without a prior prepare it throws and the error is logged.
                if (!isRollback)
                {
                    try
                    {
                        XATransaction.this.commitTransaction();
                    }
                    catch (EpiBaseException e)
                    {
                        logger.log(Level.SEVERE, "failed to commit XA transaction at context end", e);
                    }
                }
            }
        });
    }

    /**
     * @return true if every branch still has its XA resource.
     */
    public boolean isOperationPossible()
    {
        // With no registered branches, the loop is skipped and the method returns true.
        Iterator<XATransactionBranch> branches = transactionBranch.values().iterator();
        while (branches.hasNext())
        {
            XATransactionBranch branch = branches.next();
            try
            {
                if (branch.getXAAdapter().getResource() != null)
                {
                    continue;
                }
                else
                {
                    return false;
                }
            }
            catch( EpiBaseException e )
            {
                // An exception while fetching the resource counts the same as a missing one.
                return false;
            }
        }
        return true;
    }

	@Override
	public boolean hasExpired()
	{
		if( endTime < 0 ) // transaction not yet begun
		{
			return false;
		}
		// For example, with endTime 1000 and a current time of 1001, the flag is set and true is
		// returned from then on.
		if( endTime < System.currentTimeMillis() )
		{
			timeOutOccured = true;
		}
		return timeOutOccured;
	}

}
