/*
 * Checks that testing a URL entry passes only when something listens at the URL's host and port,
 * fails with a message once that port is closed or no URL is set, and takes the port from the
 * protocol when the URL names none.
 */
package emds.epi.impl.landscapedirectory.url;

import static org.junit.Assert.assertEquals;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.landscape.entries.URLData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Assume;
import org.junit.Test;

public class URLConnectionFactoryTest
{
	/** Tests an entry with the URL: passes when failure is null, else fails with that message. */
	private static void test(String url, String failure) throws Exception
	{
		URLData entry = new URLData("scenario", 1L);
		entry.setUrl(url == null ? null : new URL(url));
		try
		{
			new URLConnectionFactoryImpl(entry).testEntry();
			assertEquals(null, failure);
		}
		catch (EpiBaseException e)
		{
			assertEquals(failure, e.getMessage());
		}
	}

	@Test(timeout = 30000)
	public void listeningPortPassesClosedPortAndNoUrlFail() throws Exception
	{
		// Port 0 lets the system pick a free port, so nothing else clashes; a connect succeeds
		// into the backlog without any accept call.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("localhost"));
		String url = "http://localhost:" + server.getLocalPort() + "/x";
		test(url, null);
		server.close();
		// After close the same port refuses connections, so the same URL must now fail.
		test(url, "Host not reachable");
		test(null, "URL not specified");
	}

	@Test(timeout = 30000)
	public void urlWithoutPortUsesThePortOfItsProtocol() throws Exception
	{
		ServerSocket server = null;
		try
		{
			server = new ServerSocket(443, 5, InetAddress.getByName("localhost"));
		}
		catch (IOException e)
		{
			// Binding 443 can need privileges or be taken; the assumption then skips the test
			// instead of failing it.
			Assume.assumeNoException("port 443 cannot be opened here", e);
		}
		try
		{
			// The URL has no port, so passing here shows 443, the https default, was used.
			test("https://localhost/x", null);
		}
		finally
		{
			server.close();
		}
	}
}
