package emds.epi.decl.server.landscape;

import emds.epi.decl.exceptions.EpiBaseException;

import java.io.Serializable;

import javax.transaction.xa.XAResource;

/**
 * A transaction resource reached through XA. It is serialized into the transaction log so that
 * recovery can reach the resource again.
 */
public interface XAAdapter extends TransactionResource, Serializable
{
	/**
	 * @return the XA resource, obtained again after deserialization
	 * @throws EpiBaseException if the resource cannot be obtained
	 */
	XAResource getResource() throws EpiBaseException;

	/**
	 * Releases the connections behind the resource.
	 */
	void releaseResources();

	/**
	 * @return whether the branch may be completed through another connection than the one that started it
	 */
	boolean supportsMigration();
}
