/*
 * Checks that the host named by a URL environment entry accepts a TCP connection. It opens a
 * socket to the URL's host and port and closes it right away. The constructor hands the entry to
 * the base factory and turns on dynamic overwrite. testEntry reads that stored entry, so it must
 * be a URLData.
 */
package emds.epi.impl.landscapedirectory.url;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.entries.URLData;
import emds.epi.impl.landscapedirectory.BaseConnectionFactory;

import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class URLConnectionFactoryImpl extends BaseConnectionFactory {

    public URLConnectionFactoryImpl(EnvironmentEntry entry)
            throws EpiBaseException {
        super(entry);

        setSupportsDynamicOverwrite(true);
    }

    @Override
    public void testEntry() throws EpiBaseException {
        // The cast throws ClassCastException if the entry is not a URLData, before any null check
        // runs.
        URLData urlEntry = (URLData) environmentEntry;

        // Check if the URL is null
        if (urlEntry.getUrl() == null)
            throw new TechnicalException("URL not specified", false);

        Socket socket = null;
        try {
            URL url = urlEntry.getUrl();

            InetAddress address = InetAddress.getByName(url.getHost());

            int port = url.getPort();

            // URL.getPort() returns -1 when the URL names no port; the port of its protocol is
            // then used.
            if (port < 0)
                port = url.getDefaultPort();

            // Opening the socket is the whole test; closing it right away means no data is ever
            // sent.
            socket = new Socket(address, port);
            socket.close();

            return;
        }
        catch (Exception e) {
            // Any failure becomes this exception with flag true, including an unknown host, a
            // refused connection or a timeout. A missing URL uses false instead.
            throw new TechnicalException("Host not reachable", e, true);
        }
    }
}
