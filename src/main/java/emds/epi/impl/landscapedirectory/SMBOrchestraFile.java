package emds.epi.impl.landscapedirectory;

import emds.epi.decl.modell.security.PasswordAuthentication;

import java.io.IOException;
import java.util.regex.Pattern;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;

/**
 * A file or directory on an SMB share, given as //server/share/path and reached through jcifs-ng.
 */
public class SMBOrchestraFile extends OrchestraFile
{
	private static final Pattern SMB_PATH = Pattern.compile("//[^/]+/[^/]+(/.*)?");

	private PasswordAuthentication authentication;

	/**
	 * Checks that a path has the form //server/share/...
	 * 
	 * @param path the path to check
	 * @throws IOException if the path is null or not of that form; its message says what is wrong
	 */
	public static void validate(String path) throws IOException
	{
		if (path == null)
		{
			throw new IOException("SMB path not set: expected //server/share/path");
		}
		if (!SMB_PATH.matcher(path).matches())
		{
			throw new IOException("Invalid SMB path '" + path + "': expected //server/share/path");
		}
	}

	/**
	 * Creates an SMB file.
	 * 
	 * @param path the path, //server/share/...
	 * @param authentication the user and password to log in with, or null for an anonymous login
	 */
	public SMBOrchestraFile(String path, PasswordAuthentication authentication)
	{
		super(path);
		this.authentication = authentication;
	}

	/**
	 * Asks the SMB server whether the directory exists.
	 * 
	 * @return true when it exists
	 * @throws IOException if the path is malformed or the server cannot be reached or refuses the login
	 */
	@Override
	public boolean exists() throws IOException
	{
		CIFSContext base = SingletonContext.getInstance();
		CIFSContext context = authentication == null ? base.withAnonymousCredentials() : base
				.withCredentials(new NtlmPasswordAuthenticator(authentication.getUserName(), authentication.getPassword()));
		String path = getPath();
		SmbFile file = new SmbFile("smb:" + (path.endsWith("/") ? path : path + "/"), context);
		try
		{
			return file.exists();
		}
		finally
		{
			file.close();
		}
	}
}
