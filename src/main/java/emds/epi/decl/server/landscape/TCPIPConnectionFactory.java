package emds.epi.decl.server.landscape;

import java.net.Socket;

/**
 * Gives TCP/IP connections to a landscape endpoint.
 */
public interface TCPIPConnectionFactory
{
	/**
	 * @return an open socket the caller closes
	 * @throws Exception if no connection can be established
	 */
	Socket getConnection() throws Exception;
}
