package emds.epi.impl.landscapedirectory.transaction;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * The transaction identifier used by orc. Have a look at the {@link Xid} interface for additional informations.
 * 
 * 
 */
public class OrcXAID implements Xid{
	
	/**
	 * Always exactly 64 bytes. A shorter id is zero-padded, so a 3-byte UTF-8 id "abc" is followed
	 * by 61 zero bytes.
	 */
	private byte[] branchQualifier = new byte[64];
	private byte[] globalTransactionID = new byte[64];
	private int formatID;
	
	/**
	 * Initializes the globalTransactionID, branchQualifier and formatID of the Xid
	 * @param globalTransactionID unique transaction ID
	 * @param branchQualifier unique id of the branch
	 * @param formatID identifier unique to a called Xaresource
	 */
	public OrcXAID(String globalTransactionID,String branchQualifier,int formatID)
	{
		byte[] bQual = null;
		byte[] gQual = null;
		try {
			bQual = branchQualifier.getBytes("UTF-8");
			gQual = globalTransactionID.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			//this should never happen because every jvm has to support utf-8
		}
		// UTF-8 bytes past the 64th are dropped, so ids that share their first 64 bytes compare
		// equal.
		System.arraycopy(bQual, 0,this.branchQualifier, 0,Math.min(64, bQual.length));
		System.arraycopy(gQual, 0,this.globalTransactionID, 0,Math.min(64, gQual.length));
		this.formatID = formatID;
	}
	
	@Override
	public byte[] getBranchQualifier() {
		return branchQualifier;

	}

	@Override
	public int getFormatId() {
		return formatID;
	}

	@Override
	public byte[] getGlobalTransactionId() {
		return globalTransactionID;
	}
	
	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof Xid)){
			return false;
		}
		Xid other = (Xid) obj;
		// The format ID is not compared. Any Xid with the same padded byte arrays matches.
		return Arrays.equals(other.getGlobalTransactionId(), getGlobalTransactionId()) && Arrays.equals(other.getBranchQualifier(), getBranchQualifier());	
	}

	@Override
	public int hashCode(){
		// Built from the same arrays that equals compares.
		return 31 * Arrays.hashCode(getGlobalTransactionId()) + Arrays.hashCode(getBranchQualifier());
	}

}
