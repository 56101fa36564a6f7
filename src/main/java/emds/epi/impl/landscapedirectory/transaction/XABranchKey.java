/*
 * Identifies an XA branch by its creating thread and a resource QName; the thread id is captured
 * at construction, so keys built on different threads for the same resource are not equal.
 */
package emds.epi.impl.landscapedirectory.transaction;

import javax.xml.namespace.QName;

/**
 * The XABranch identifier used to identify a started xa branch 
 *
 */
public class XABranchKey{

	private long threadID = Thread.currentThread().getId();
	private QName resourceID = null;

	public XABranchKey(QName resourceID){
		super();
		this.resourceID = resourceID;
	}

	public int hashCode(){
		return (int)threadID+resourceID.hashCode();
	}

	public boolean equals(Object other){
		if (!(other instanceof XABranchKey)) return false;
		XABranchKey xaKey = (XABranchKey)other;
		return threadID == xaKey.threadID && resourceID.equals(xaKey.resourceID); 
	} 

}
