package emds.epi.decl.modell.security;

import java.io.Serializable;

/**
 * A user name with its password.
 */
public class PasswordAuthentication implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String userName;
	private final String password;

	/**
	 * @param userName the user name
	 * @param password the password
	 */
	public PasswordAuthentication(String userName, String password)
	{
		this.userName = userName;
		this.password = password;
	}

	/**
	 * @return the user name
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		return password;
	}
}
