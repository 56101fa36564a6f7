package emds.epi.impl.landscapedirectory;

import java.io.File;
import java.io.IOException;

/**
 * A file or directory of a file environment entry. This base class reaches local and NFS-mounted paths
 * through java.io.File.
 */
public class OrchestraFile
{
	private String path;

	/**
	 * Creates a file for a path.
	 * 
	 * @param path the path of the file or directory
	 */
	public OrchestraFile(String path)
	{
		this.path = path;
	}

	/**
	 * Returns the path this file was created for.
	 * 
	 * @return the path
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Tells whether the file or directory exists.
	 * 
	 * @return true when it exists
	 * @throws IOException if the file system cannot be asked
	 */
	public boolean exists() throws IOException
	{
		return new File(path).exists();
	}
}
