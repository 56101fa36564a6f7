/*
 * Immutable record of one transaction log line: the transaction id, the action name, a mode that
 * recovery compares with the BEFORE and AFTER values of XAConstants, and free info such as a
 * branch id.
 */
package emds.epi.impl.landscapedirectory.transaction;

/**
 * An entry of a transaction log
 */
public class TransactionLogEntry {

	private String taID = null;
	private String action = null;
	private String info = null;
	private int mode = 0;
	
	public TransactionLogEntry(String taID,String action,int mode,String info){
		super();
		this.taID = taID;
		this.action = action;
		this.info = info;
		this.mode = mode;
	}
	
	public String getTaID() {
		return taID;
	}

	public String getAction() {
		return action;
	}

	public String getInfo() {
		return info;
	}

	public int getMode() {
		return mode;
	}
	
}
