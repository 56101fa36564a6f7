package emds.util.ssl;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Requires an unbroken chain: each certificate is issued and signed by the next one, and the last
 * one is self-signed or issued and signed by a trusted certificate.
 */
public class CertificateChainCheck implements CertificateCheck
{
	/**
	 * Fails at the first broken link of the chain, or when its last certificate leads to no root.
	 */
	public void check(X509Certificate[] chain, X509Certificate[] trusted) throws CertificateException
	{
		for (int i = 0; i + 1 < chain.length; i++)
		{
			if (!signedBy(chain[i], chain[i + 1]))
			{
				throw new CertificateException("Certificate " + chain[i].getSubjectX500Principal() + " is not signed by the next certificate of the chain, "
						+ chain[i + 1].getSubjectX500Principal());
			}
		}
		X509Certificate last = chain[chain.length - 1];
		if (signedBy(last, last))
		{
			return;
		}
		for (X509Certificate anchor : trusted)
		{
			if (signedBy(last, anchor))
			{
				return;
			}
		}
		throw new CertificateException("The chain ends with " + last.getSubjectX500Principal() + ", issued by " + last.getIssuerX500Principal()
				+ ", which is neither self-signed nor signed by a trusted certificate");
	}

	/**
	 * Tells whether cert names issuer as its issuer and carries a signature made with issuer's key.
	 */
	static boolean signedBy(X509Certificate cert, X509Certificate issuer)
	{
		if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal()))
		{
			return false;
		}
		try
		{
			cert.verify(issuer.getPublicKey());
			return true;
		}
		catch (GeneralSecurityException e)
		{
			return false;
		}
	}
}
