package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.modell.EnvironmentEntry;

/**
 * A directory or file path on a file system of a given protocol ("LOCAL", "SMB", "NFS").
 */
public class FileEnvironmentEntry extends EnvironmentEntry
{
	private static final long serialVersionUID = 1L;

	private String filepath;
	private String protocoll;

	/**
	 * @param processScenarioID the ID of the scenario owning the entry
	 * @param id the ID of the entry
	 */
	public FileEnvironmentEntry(String processScenarioID, long id)
	{
		super(processScenarioID, id);
	}

	/** @return the path */
	public String getFilepath()
	{
		return filepath;
	}

	/** @param filepath the path */
	public void setFilepath(String filepath)
	{
		this.filepath = filepath;
	}

	/** @return the file system protocol */
	public String getProtocoll()
	{
		return protocoll;
	}

	/** @param protocoll the file system protocol */
	public void setProtocoll(String protocoll)
	{
		this.protocoll = protocoll;
	}
}
