package emds.epi.decl.modell;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.security.Credential;
import emds.epi.impl.landscapedirectory.OrchestraFile;

/**
 * Creates the files of one file system.
 */
public interface FileSystemFactory
{
	/**
	 * Creates a file for a path of this file system.
	 * 
	 * @param path the path
	 * @param security the credential to access the file with, or null
	 * @return the file
	 * @throws EpiBaseException if the credential cannot be resolved
	 */
	OrchestraFile createFile(String path, NamedReference<Credential> security) throws EpiBaseException;
}
