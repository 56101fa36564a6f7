package emds.epi.decl.modell;

/**
 * The model of the server's landscape: the file systems file environment entries can use.
 */
public interface OrchestraModel
{
	/**
	 * Returns the descriptors of the known file systems, in the order local, SMB, NFS.
	 * 
	 * @return the file system descriptors
	 */
	FileSystemDescriptor[] getFileSystemDescriptors();

	/**
	 * Returns the descriptor of a file system.
	 * 
	 * @param protocol the protocol name ("LOCAL", "SMB", "NFS")
	 * @return the descriptor, or null for an unknown protocol
	 */
	FileSystemDescriptor getFileSystem(String protocol);

	/**
	 * Returns the factory that creates files of a file system.
	 * 
	 * @param protocol the protocol name ("LOCAL", "SMB", "NFS")
	 * @return the factory, or null for an unknown protocol
	 */
	FileSystemFactory getFileSystemFactory(String protocol);
}
