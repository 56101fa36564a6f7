/*
 * Names of the actions written to a transaction log and the modes recorded with them. Global
 * actions mark the state of a whole transaction, and branch actions mark the state of one branch,
 * whose id is stored as the entry's info.
 */
package emds.epi.impl.landscapedirectory.transaction;

import java.util.HashSet;
import java.util.Set;

/**
 * Constants describing the different simple xa transaction states.
 * 
 * 
 */
public class XAConstants {

	final static String COMMIT_ADVISE = "ADVISE";
	final static String CREATED = "LOG.CREATED";
	
	final static String BEGIN="BEGIN";
	final static String PREPARE="PREPARE";
	final static String RELEASE = "RELEASE";
	
	final static String ROLLBACK="ROLLBACK";
	final static String COMMIT="COMMIT";
	
	final static String ENDBRANCH = "ENDBRANCH";
	final static String PREPARE_BRANCH = "PREPAREBRANCH";
	final static String COMMIT_BRANCH = "COMMITBRANCH";
	final static String ROLLBACK_BRANCH = "ROLLBACKBRANCH";
	final static String RELEASE_BRANCH = "RELEASEBRANCH";
	final static String START_BRANCH = "STARTBRANCH";
	final static String RESUME_BRANCH = "RESUMEBRANCH";
	final static String SUSPEND_BRANCH = "SUSPENDBRANCH";
	
	/**
	 * Stored as the info of a log entry; recovery reads it from the first entry to decide whether
	 * an interrupted prepare is rolled back.
	 */
	final static String AUTO_ABORT_ON = "AUTOABORT.ON";
	final static String AUTO_ABORT_OFF = "AUTOABORT.OFF";
	
	/**
	 * Recovery searches the log backwards for the last entry whose action is in this set and
	 * dispatches on it.
	 */
	final static Set<String> GLOBAL_ACTIONS = new HashSet<String>();
	static{
		GLOBAL_ACTIONS.add(CREATED);
		GLOBAL_ACTIONS.add(BEGIN);
		GLOBAL_ACTIONS.add(PREPARE);
		GLOBAL_ACTIONS.add(ROLLBACK);
		GLOBAL_ACTIONS.add(COMMIT);
		GLOBAL_ACTIONS.add(COMMIT_ADVISE);
		GLOBAL_ACTIONS.add(RELEASE);
	}
	
	final static Set<String> BRANCH_ACTIONS = new HashSet<String>();
	static{
		BRANCH_ACTIONS.add(ENDBRANCH);
		BRANCH_ACTIONS.add(PREPARE_BRANCH);
		BRANCH_ACTIONS.add(COMMIT_BRANCH);
		BRANCH_ACTIONS.add(ROLLBACK_BRANCH);
		BRANCH_ACTIONS.add(RELEASE_BRANCH);
		BRANCH_ACTIONS.add(START_BRANCH);
		BRANCH_ACTIONS.add(RESUME_BRANCH);
		BRANCH_ACTIONS.add(SUSPEND_BRANCH);
	}
	
	/**
	 * Log modes: BEFORE is written before a step runs and AFTER once it succeeds, so a BEFORE
	 * without its AFTER marks an unfinished step.
	 */
	final static int NOOP=0;
	final static int BEFORE=1;
	final static int AFTER=2;
	final static int ERROR=3;
	
}
