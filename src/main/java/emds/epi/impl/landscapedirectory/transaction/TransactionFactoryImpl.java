/*
 * Creates and tracks transactions for a managed service: loadConfiguration loads the transaction
 * log and registers the only protocol, keyed "2PC", and startTransaction hands the work to that
 * protocol and stores the returned handler by identifier. Each thread's current transaction lives
 * in a ThreadLocal that enterTransactionScope and leaveTransactionScope switch. startup marks the
 * log for recovery and starts a thread that every 60 seconds detaches expired transactions and
 * runs the registered background jobs. loadConfiguration must therefore run before startup, and
 * jobs must be registered before it.
 */
package emds.epi.impl.landscapedirectory.transaction;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.process.TransactionSpec;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.ManagedServiceBase;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.identityservice.IdentityService;
import emds.epi.decl.server.landscape.TABackgroundJob;
import emds.epi.decl.server.landscape.TransactionFactory;
import emds.epi.decl.server.landscape.TransactionHandler;
import emds.epi.decl.server.landscape.TransactionProtocol;
import emds.epi.impl.serverstate.DeploymentManager;
import emds.epi.impl.util.ClassLoaderHelper;
import emds.util.LocalizedStringRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The transaction factory is used to start new transactions and to manage the states of started transactions.
 * This factory is implemented as a managed service.
 * 
 * 
 * 
 */
public class TransactionFactoryImpl extends ManagedServiceBase implements TransactionFactory{

	/**
	 * Static, so it is shared by all factory instances; per thread it holds the handler whose
	 * scope that thread last entered, or null.
	 */
	private static ThreadLocal<TransactionHandler> currentTransaction = new ThreadLocal<TransactionHandler>(); 
	/**
	 * Keyed by the transaction type of a TransactionSpec; loadConfiguration fills only the "2PC"
	 * entry.
	 */
	private Map<String,TransactionProtocol> protocolls = new HashMap<String, TransactionProtocol>();
	/**
	 * Live transactions by identifier; every access synchronizes on this map, and entries leave it
	 * through onTransactionRelease or detachTransaction.
	 */
	private Map<String,TransactionHandler> transactionMap = new HashMap<String, TransactionHandler>();
	private TransactionLog transactionLog = null; 
	private List<TABackgroundJob> background = new ArrayList<TABackgroundJob>();
	private BackgroundThread backgroundManager = null;
	
	/**
	 * Loads the configuration of this service, the transaction log and the 2PC {@link TransactionProtocol} 
	 */
	public void loadConfiguration(ConfigurationElement configurationElement) throws Exception {
		ConfigurationElement taLogElement = configurationElement.getChild("talog");
		transactionLog = ClassLoaderHelper.loadTypedClassFromConfiguration(taLogElement,TransactionLog.class);	
		// The protocol receives this factory and the log loaded just above, so the log must be
		// loaded first.
		protocolls.put("2PC", new XATransactionProtocoll(this,transactionLog));
	}

	/**
	 * get the implemented {@link TransactionProtocol} for the given protocol string
	 * @param protocoll a string describing the protocol
	 * @return null if no protocol is implemented o/w the protocol
	 * @throws EpiBaseException
	 */
	public TransactionProtocol getProtocoll(String protocoll)
			throws EpiBaseException {
		return protocolls.get(protocoll);
	}
	
	/**
	 * check if the protocol of the transaction is supported
	 * @param spec
	 * @throws EpiBaseException
	 */
	public void checkStartTransaction(TransactionSpec spec)throws EpiBaseException{
		// A spec whose type is not a key of the protocol map, for example anything but "2PC", is
		// rejected here.
		if (getProtocoll(spec.getTransactionType()) == null)
			throw new TechnicalException(LocalizedStringRepository.get("exception.the_transactional_protocol_{0}_isn't_supported",new Object[]{spec.getTransactionType()}),false);
	}
	
	public TransactionHandler startTransaction(TransactionSpec spec,boolean autoAbortOnRecovery) throws EpiBaseException {
		IdentityService identityService = (IdentityService)ServiceRegistry.getServiceInstance("IdentityService",IdentityService.class);
		// The identifier is generated before the spec is checked, so an unsupported spec still
		// consumes one.
		String externalIdentifier = identityService.getStrategy("LOCALIDENT").getStringIdentifier("USERTRANSACTION","TA");
		checkStartTransaction(spec);
		TransactionProtocol protocoll = getProtocoll(spec.getTransactionType());
		TransactionHandler transaction = protocoll.startTransaction(externalIdentifier,autoAbortOnRecovery,spec.getTimeout()); 
		// Registered only after the protocol has started it, so getTransaction and
		// enterTransactionScope can find it from this point on.
		synchronized(this.transactionMap){
			this.transactionMap.put(transaction.getTransactionIdentifier(),transaction);
		}
		return transaction;
	}

	@Override
	public TransactionHandler getActiveTransaction() {
		return currentTransaction.get();
	}

	/**
	 * Switching to the identifier already active does nothing; otherwise the old scope is left
	 * first and the new one entered, and an unknown identifier leaves the thread with no active
	 * transaction.
	 */
	public void enterTransactionScope(String identifier) throws TechnicalException{
		TransactionHandler activeTransaction = getActiveTransaction();
		if (activeTransaction != null){
			if (activeTransaction.getTransactionIdentifier().equals(identifier)) return;
		}
		if (activeTransaction != null){
			activeTransaction.leaveTransactionScope();
			currentTransaction.set(null);
		}
		activeTransaction = getTransaction(identifier);
		if (activeTransaction != null){
			activeTransaction.enterTransactionScope();
			currentTransaction.set(activeTransaction);
		}
	}
	
	public void leaveTransactionScope() throws TechnicalException {
		TransactionHandler activeTransaction = getActiveTransaction();
		if (activeTransaction == null) return;
		activeTransaction.leaveTransactionScope();
		currentTransaction.set(null);
	}
	
	public void onTransactionRelease(TransactionHandler transaction){
		synchronized(this.transactionMap){
			transactionMap.remove(transaction.getTransactionIdentifier());
		}
	}
	
	public TransactionHandler getTransaction(String identifier){
		synchronized(this.transactionMap){
			return transactionMap.get(identifier);
		}
	}

	public void releaseService() {
		
	}
	
	/**
	 * The handler is removed under the lock but finished outside it; a handler reporting state 5,
	 * or an identifier not in the map, is not finished.
	 */
	public void detachTransaction(String transactionIdentifier){
		TransactionHandler handler = null;
		synchronized(this.transactionMap){
			handler = transactionMap.remove(transactionIdentifier);
		}
		if (handler != null && handler.getTransactionState() != 5){
			handler.getProtocoll().finishTransaction(handler.getTransactionIdentifier());
		}
	}

	public void checkTransactionLifeTime(){
		// Holds the map lock for the whole scan; detachTransaction takes the same monitor again,
		// which Java allows, so expired transactions are finished while other threads wait on the
		// map.
		synchronized(this.transactionMap){
			// collect first, detaching removes entries from the map
			List<String> expired = new ArrayList<String>();
			for(TransactionHandler transaction:transactionMap.values()){
				if (transaction.hasExpired()) expired.add(transaction.getTransactionIdentifier());
			}
			for(String identifier:expired){
				detachTransaction(identifier);
			}
		}		
	}

	
	private class BackgroundThread extends Thread{
		private volatile boolean isRunning = true;
		public void shutdown(){
			isRunning = false;
			// interrupt wakes the 60 second sleep so the loop sees isRunning false; join then
			// waits at most 5 seconds.
			interrupt();
			try {
				join(5000);
			} catch (InterruptedException e) {
			}
		}
		
		public void run(){
			List<TABackgroundJob> execList = null;
			// The job list is copied once at thread start, so only jobs registered before startup
			// run in this loop.
			synchronized(TransactionFactoryImpl.this.background){
				execList = new ArrayList<TABackgroundJob>(TransactionFactoryImpl.this.background);
			}
			while (isRunning){
				checkTransactionLifeTime();
				for(TABackgroundJob job:execList){
					job.executeBackgroundJob();
				}
				try {
					// An interrupted sleep is swallowed, and the loop condition decides whether to
					// run again.
					Thread.sleep(60000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	public void startup(DeploymentManager deploymentManager)throws EpiBaseException{
		// Uses the log set by loadConfiguration, which therefore must have run before startup.
		transactionLog.markForRecovery();
		backgroundManager = new BackgroundThread();
		backgroundManager.start();
	}
	
	public void shutdown(DeploymentManager deploymentManager)throws EpiBaseException{
		if (backgroundManager != null) backgroundManager.shutdown();
		backgroundManager = null;
	}

	public void registerBackgroundJob(TABackgroundJob job) {
		synchronized(background){
			background.add(job);
		}		
	}
	
}
