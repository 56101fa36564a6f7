package emds.epi.decl.server.landscape;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;
import emds.epi.impl.landscapedirectory.OrchestraFile;

/**
 * Gives the file or directory of a landscape entry.
 */
public interface FileConnectionFactory
{
	/**
	 * @param security the credential to access the file with, may be null
	 * @return the file
	 * @throws EpiBaseException if the file system of the entry is unknown
	 */
	OrchestraFile getFile(NamedReference<Credential> security) throws EpiBaseException;
}
