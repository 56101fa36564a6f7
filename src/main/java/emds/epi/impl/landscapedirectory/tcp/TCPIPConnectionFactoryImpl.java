/*
 * Opens a socket to the host and port of the TCPData entry. The socket is plain, or made through
 * OrchestraSSLSocketFactory when the entry asks for a secure connection. In the secure case the
 * entry's flags pick the certificate checks and the cipher list, which go to the socket factory
 * together with the protocol and credentials. testEntry opens such a socket, closes it at once and
 * turns any failure into a TechnicalException that names the address.
 */
package emds.epi.impl.landscapedirectory.tcp;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.landscape.TCPIPConnectionFactory;
import emds.epi.decl.server.landscape.entries.TCPData;
import emds.epi.impl.landscapedirectory.BaseConnectionFactory;
import emds.util.ssl.CertificateChainCheck;
import emds.util.ssl.CertificateCheck;
import emds.util.ssl.CertificateCipherCheck;
import emds.util.ssl.CertificateExpirationCheck;
import emds.util.ssl.CheckTrustedSigner;
import emds.util.ssl.OrchestraSSLSocketFactory;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a tcp/ip connection.
 */
public class TCPIPConnectionFactoryImpl extends BaseConnectionFactory implements TCPIPConnectionFactory {

    public TCPIPConnectionFactoryImpl(EnvironmentEntry environmentEntry) throws EpiBaseException {
        super(environmentEntry);
        setSupportsDynamicOverwrite(false);
    }

    public Socket getConnection() throws Exception {
        TCPData tcpData = getTypedEntry(TCPData.class);
        Socket socket;
        if (tcpData.isSecureConnection()) {
            // Each check is added only when its flag is set, so with no flags and no trusted
            // signer the list stays empty.
            List<CertificateCheck> certChecks = new ArrayList<CertificateCheck>();
            if (tcpData.isCheckValidity()) {
                certChecks.add(new CertificateExpirationCheck());
            }
            if (tcpData.isCheckCertChain()) {
                certChecks.add(new CertificateChainCheck());
            }
            NamedReference<Credential> signer = tcpData.getTrustedSigner();
            if (signer != null) {
                certChecks.add(new CheckTrustedSigner(signer));
            }
            // Stays null unless cipher checking is on. In that case the list comes from a
            // CertificateCipherCheck built on the entry's ciphers.
            String[] ciphers = null;
            if (tcpData.isCheckCiphers()) {
                CertificateCipherCheck cipherCheck = new CertificateCipherCheck(tcpData.getCiphers());
                ciphers = cipherCheck.getCiphers();
            }
            boolean useTruststore = false;
            OrchestraSSLSocketFactory socketFactory = new OrchestraSSLSocketFactory(tcpData.getProtocol(), tcpData.getUserCredential(),
                    tcpData.getTrustedServer(), certChecks, ciphers, useTruststore);
            socket = socketFactory.createSocket(tcpData.getHost(), tcpData.getPort());
        } else {
            // This Socket constructor connects right away, so an unknown host or a refused port
            // throws here.
            socket = new Socket(tcpData.getHost(), tcpData.getPort());
        }
        return socket;
    }

    public void testEntry() throws EpiBaseException {
        try {
            Socket socket = getConnection();
            // Success means only that the connection opened; nothing is sent.
            socket.close();
        } catch (Exception e) {
            throw new TechnicalException("Connection to " + getTypedEntry(TCPData.class).getAddressInfo() + " failed", e, true);
        }
    }
}
