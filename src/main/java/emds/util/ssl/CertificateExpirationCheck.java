package emds.util.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Requires every certificate of the chain to be valid now.
 */
public class CertificateExpirationCheck implements CertificateCheck
{
	/**
	 * Fails when a certificate of the chain has expired or is not yet valid.
	 */
	public void check(X509Certificate[] chain, X509Certificate[] trusted) throws CertificateException
	{
		for (X509Certificate cert : chain)
		{
			try
			{
				cert.checkValidity();
			}
			catch (CertificateException e)
			{
				throw new CertificateException("Certificate " + cert.getSubjectX500Principal() + " is not valid now (valid from "
						+ cert.getNotBefore() + " to " + cert.getNotAfter() + ")", e);
			}
		}
	}
}
