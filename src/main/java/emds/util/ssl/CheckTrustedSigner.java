package emds.util.ssl;

import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Requires the chain to contain, or be signed by, the certificate of a trusted signer credential.
 */
public class CheckTrustedSigner implements CertificateCheck
{
	private final NamedReference<Credential> signer;

	/**
	 * @param signer the credential whose certificate must sign the chain
	 */
	public CheckTrustedSigner(NamedReference<Credential> signer)
	{
		this.signer = signer;
	}

	/**
	 * Fails when no certificate of the chain is the signer's certificate or signed by it.
	 */
	public void check(X509Certificate[] chain, X509Certificate[] trusted) throws CertificateException
	{
		X509Certificate signerCert = OrchestraSSLSocketFactory.getCertificate(signer);
		for (X509Certificate cert : chain)
		{
			if (cert.equals(signerCert) || CertificateChainCheck.signedBy(cert, signerCert))
			{
				return;
			}
		}
		throw new CertificateException("The chain of " + chain[0].getSubjectX500Principal() + " is not signed by the trusted signer " + signer.getName()
				+ " (" + signerCert.getSubjectX500Principal() + ")");
	}
}
