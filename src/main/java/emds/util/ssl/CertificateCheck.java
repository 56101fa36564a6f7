package emds.util.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * A check applied to the certificate chain a TLS server presents during the handshake.
 */
public interface CertificateCheck
{
	/**
	 * Checks the server's chain.
	 *
	 * @param chain the server's chain, its own certificate first
	 * @param trusted the certificates the connection trusts (trusted server, trust store); may be empty
	 * @throws CertificateException when the chain fails the check; the message says why
	 */
	void check(X509Certificate[] chain, X509Certificate[] trusted) throws CertificateException;
}
