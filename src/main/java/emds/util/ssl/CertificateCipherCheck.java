package emds.util.ssl;

import java.util.ArrayList;
import java.util.List;

/**
 * The cipher suites a TLS connection may use, given as one text listing their names.
 */
public class CertificateCipherCheck
{
	private final String[] ciphers;

	/**
	 * @param cipherList suite names separated by commas or whitespace; null lists none
	 */
	public CertificateCipherCheck(String cipherList)
	{
		List<String> names = new ArrayList<String>();
		if (cipherList != null)
		{
			for (String name : cipherList.split("[,\\s]+"))
			{
				if (!name.isEmpty())
				{
					names.add(name);
				}
			}
		}
		ciphers = names.toArray(new String[names.size()]);
	}

	/**
	 * Returns the listed suite names, in their order.
	 */
	public String[] getCiphers()
	{
		return ciphers.clone();
	}
}
