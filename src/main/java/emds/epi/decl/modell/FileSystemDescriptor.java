package emds.epi.decl.modell;

/**
 * Describes a file system a file environment entry can use: its protocol name and display name.
 */
public class FileSystemDescriptor
{
	private String protocol;
	private String displayName;

	/**
	 * Creates a descriptor.
	 * 
	 * @param protocol the protocol name stored in entries
	 * @param displayName the name shown to the user
	 */
	public FileSystemDescriptor(String protocol, String displayName)
	{
		this.protocol = protocol;
		this.displayName = displayName;
	}

	/**
	 * Returns the protocol name stored in entries.
	 * 
	 * @return the protocol name
	 */
	public String getProtocol()
	{
		return protocol;
	}

	/**
	 * Returns the name shown to the user.
	 * 
	 * @return the display name
	 */
	@Override
	public String toString()
	{
		return displayName;
	}
}
