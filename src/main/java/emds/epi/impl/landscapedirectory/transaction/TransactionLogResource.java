/*
 * Immutable record tying a transaction id to a branch resource: its type, its resource id and a
 * serializable object that recovery casts to an XAAdapter to rebuild the branch.
 */
package emds.epi.impl.landscapedirectory.transaction;

import java.io.Serializable;

public class TransactionLogResource {

	private String taID = null;
	private String typ = null;
	private String resid = null;
	private Serializable resource = null;
	
	public TransactionLogResource (String taID,String typ,String resId,Serializable resource){
		super();
		this.taID = taID;
		this.typ = typ;
		this.resid = resId;
		this.resource = resource;
	}
	
	public String getTaID() {
		return taID;
	}

	public Serializable getResource() {
		return resource;
	}

	public String getTyp() {
		return typ;
	}

	public String getResid() {
		return resid;
	}

}
