/*
 * Tests the TCP connection factory against a local server that answers each byte with that byte
 * plus one, over a plain socket or TLS. Before the class runs, keytool child processes create EC
 * keys and certificates in a temp directory. Key stores built from them serve as the server side,
 * and trust.p12 and client.p12 back the credentials that startServices registers with the test
 * server before each test. Each test calls serve for a listener on a free port and points a
 * TCPData entry at it. It then either passes a byte through getConnection or expects testEntry to
 * fail with a given cause.
 */
package emds.epi.impl.landscapedirectory.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.landscape.entries.TCPData;
import emds.epi.impl.services.TestServer;
import emds.util.ssl.SecurityProtocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TCPIPConnectionFactoryTest
{
	/**
	 * Password for every key store and key entry here; it has to match the -storepass given to
	 * keytool and the storepass in the credential XML.
	 */
	private static final char[] PW = "secret".toCharArray();
	/**
	 * Working directory of every keytool run and home of all the .p12, .csr and .cer files; it
	 * holds no subdirectories, so removeCertificates can empty it file by file.
	 */
	private static File dir;
	/** server key stores: chain [server, CA], chain [server, other CA], an expired self-signed certificate */
	static KeyStore good, broken, expired, clients;
	/**
	 * The client key's certificate, compared with the certificate the server received when client
	 * authentication is required.
	 */
	static Certificate client;
	/**
	 * Null until the first serve, which tells stopServer there is nothing to close.
	 */
	ServerSocket listener;
	/** serves the listener; a closed listener takes connections until this thread has left accept */
	Thread acceptor;
	/**
	 * Written by the acceptor thread and read by the test thread, hence volatile; set only by a
	 * server that required client authentication.
	 */
	volatile Certificate peer;

	/** Makes a CA, an unrelated CA, a server certificate signed by the CA, an expired one and a client key. */
	@BeforeClass
	public static void makeCertificates() throws Exception
	{
		dir = Files.createTempDirectory("tls").toFile();
		// These five key pairs do not depend on each other, so they can run in one parallel call;
		// bc:c makes ca and other CAs, and old starts three days back with one day of validity, so
		// it has already expired.
		keytool("-genkeypair -keyalg EC -alias ca -keystore ca.p12 -dname CN=CA -ext bc:c",
			"-genkeypair -keyalg EC -alias other -keystore other.p12 -dname CN=Other -ext bc:c",
			"-genkeypair -keyalg EC -alias server -keystore server.p12 -dname CN=localhost",
			"-genkeypair -keyalg EC -alias old -keystore old.p12 -dname CN=Old -startdate -3d -validity 1",
			"-genkeypair -keyalg EC -alias client -keystore client.p12 -dname CN=Client");
		// The request, the signing and the key pairs go in separate calls because each step reads
		// a file the previous one writes, and one call runs its commands at the same time.
		keytool("-certreq -alias server -keystore server.p12 -file server.csr");
		keytool("-gencert -alias ca -keystore ca.p12 -infile server.csr -outfile server.cer");
		Certificate ca = load("ca.p12").getCertificate("ca");
		Certificate other = load("other.p12").getCertificate("other");
		InputStream in = new FileInputStream(new File(dir, "server.cer"));
		Certificate server = CertificateFactory.getInstance("X.509").generateCertificate(in);
		in.close();
		Key key = load("server.p12").getKey("server", PW);
		// Both stores hold the same key and CA-signed server certificate; broken only swaps the CA
		// in the chain for the one that did not sign it.
		good = store(key, server, ca);
		broken = store(key, server, other);
		expired = load("old.p12");
		client = load("client.p12").getCertificate("client");
		// Trust store of the TLS server, so with client authentication on it accepts only the
		// client certificate.
		clients = store(null, client);
		// Gives the trusted entries c0 = ca and c1 = other, the aliases the credentials named ca
		// and other point to.
		KeyStore trust = store(null, ca, other);
		OutputStream out = new FileOutputStream(new File(dir, "trust.p12"));
		trust.store(out, PW);
		out.close();
	}

	@AfterClass
	public static void removeCertificates()
	{
		for (File file : dir.listFiles())
			file.delete();
		dir.delete();
	}

	/**
	 * Each command runs as a keytool process in dir, with the PKCS12 type and the shared password
	 * placed before it. All are started before any is awaited, and each must end within 120
	 * seconds with exit code 0.
	 */
	private static void keytool(String... commands) throws Exception
	{
		List<Process> processes = new ArrayList<Process>();
		for (String command : commands)
		{
			// The line is split on single spaces, so no argument, the java.home path included, may
			// contain a space.
			String line = System.getProperty("java.home") + "/bin/keytool -storetype PKCS12 -storepass secret " + command;
			// Output is merged and discarded so that a full pipe cannot stall a process.
			processes.add(new ProcessBuilder(line.split(" ")).directory(dir).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start());
		}
		for (Process process : processes)
		{
			assertTrue(process.waitFor(120, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
		}
	}

	private static KeyStore load(String file) throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(dir, file));
		store.load(in, PW);
		in.close();
		return store;
	}

	/** A key entry with the chain (JKS takes a broken one), or without a key one trusted entry per certificate. */
	private static KeyStore store(Key key, Certificate... certs) throws Exception
	{
		// PKCS12 holds the certificate-only stores; the key-entry stores are JKS.
		KeyStore store = KeyStore.getInstance(key == null ? "PKCS12" : "JKS");
		// Loading with null initialises an empty store; a KeyStore that was never loaded refuses
		// setKeyEntry and setCertificateEntry.
		store.load(null, null);
		if (key != null)
			store.setKeyEntry("key", key, PW, certs);
		// Certificates become trusted entries only when there is no key, named by position:
		// store(null, ca, other) gives c0 = ca and c1 = other.
		for (int i = 0; key == null && i < certs.length; i++)
			store.setCertificateEntry("c" + i, certs[i]);
		return store;
	}

	@Before
	public void startServices() throws Exception
	{
		// Shared start of a credential element for trust.p12; each use below appends its own name
		// and alias.
		String cred = "<credential type=\"TRUSTED_SERVER\" storepass=\"secret\" keystore=\"" + new File(dir, "trust.p12") + "\" ";
		// The replacements are case-sensitive, so the first one only turns trust.p12 into
		// client.p12 and the second one changes the type. The result is a TECHNICAL_LOGIN
		// credential named client on the client key.
		TestServer.start("<security>" + cred + "name=\"ca\" alias=\"c0\"/>" + cred + "name=\"other\" alias=\"c1\"/>"
			+ cred.replace("trust", "client").replace("TRUSTED_SERVER", "TECHNICAL_LOGIN") + "name=\"client\" alias=\"client\"/></security>");
	}

	@After
	public void stopServer() throws Exception
	{
		if (listener != null)
		{
			// Closing makes a blocked accept throw, so the acceptor loop sees the closed socket
			// and ends; join waits for that before the next serve or test.
			listener.close();
			acceptor.join();
		}
	}

	/** Starts a server on a free port that answers each byte b with b + 1: plain without keys, else TLS. */
	int serve(KeyStore keys, boolean needClientAuth) throws Exception
	{
		// A second serve in one test first shuts the previous server down, as
		// eachCertificateCheckRefuses does three times.
		stopServer();
		InetAddress localhost = InetAddress.getByName("localhost");
		// Port 0 lets the system pick a free port; backlog 5, bound to localhost only.
		if (keys == null)
			listener = new ServerSocket(0, 5, localhost);
		else
		{
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PW);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The server trusts only the clients store, so a required client certificate must be
			// the client key's.
			tmf.init(clients);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			listener = context.getServerSocketFactory().createServerSocket(0, 5, localhost);
			((SSLServerSocket) listener).setNeedClientAuth(needClientAuth);
		}
		// The thread keeps the socket it was started for, even after a later serve replaces
		// listener.
		final ServerSocket server = listener;
		acceptor = new Thread()
		{
			public void run()
			{
				while (!server.isClosed())
				{
					try
					{
						// accept on a TLS listener returns the socket before the handshake;
						// failures surface on first use inside the try.
						Socket socket = server.accept();
						try
						{
							// A 10 second read timeout keeps a client that never sends from
							// blocking the thread forever.
							socket.setSoTimeout(10000);
							// getSession runs the handshake, so the peer certificate is read
							// before any data is exchanged.
							if (socket instanceof SSLSocket && ((SSLSocket) socket).getNeedClientAuth())
								peer = ((SSLSocket) socket).getSession().getPeerCertificates()[0];
							// Reads one byte and sends back its value plus one: 41 gives 42, and
							// end of stream (-1) gives 0.
							socket.getOutputStream().write(socket.getInputStream().read() + 1);
						}
						finally
						{
							socket.close();
						}
					}
					catch (IOException e)
					{
						// a refused handshake or a client that closed at once; serve the next one
					}
				}
			}
		};
		// Daemon, so a thread that is still running cannot keep the JVM alive.
		acceptor.setDaemon(true);
		acceptor.start();
		return listener.getLocalPort();
	}

	static TCPData entry(int port, SecurityProtocol protocol)
	{
		TCPData entry = new TCPData("scenario", 1L);
		entry.setName("tcp");
		entry.setHost("localhost");
		entry.setPort(port);
		entry.setProtocol(protocol);
		return entry;
	}

	static NamedReference<Credential> ref(String name)
	{
		return new NamedReference<Credential>(name);
	}

	/** Opens the entry's connection and checks that a byte goes out and its answer comes back. */
	static Socket exchange(TCPData entry) throws Exception
	{
		// The socket comes from the factory under test, configured only through the entry.
		Socket socket = new TCPIPConnectionFactoryImpl(entry).getConnection();
		socket.setSoTimeout(10000);
		socket.getOutputStream().write(41);
		assertEquals(42, socket.getInputStream().read());
		socket.close();
		// The socket is returned closed so callers can still check its class, enabled suites and
		// session.
		return socket;
	}

	/**
	 * testEntry must throw EpiBaseException with the fixed message, and reason must occur in the
	 * message of some cause in the chain; the joined messages form the failure text.
	 */
	static void assertRefused(TCPData entry, String reason) throws Exception
	{
		try
		{
			new TCPIPConnectionFactoryImpl(entry).testEntry();
			fail("accepted");
		}
		catch (EpiBaseException e)
		{
			assertEquals("Connection to " + entry.getAddressInfo() + " failed", e.getMessage());
			String messages = "";
			for (Throwable t = e.getCause(); t != null; t = t.getCause())
				messages += t.getMessage() + "; ";
			assertTrue(messages, messages.contains(reason));
		}
	}

	@Test(timeout = 60000)
	public void plainSocketCarriesBytesAndNoListenerFails() throws Exception
	{
		int port = serve(null, false);
		// A TCP entry must give exactly java.net.Socket, not a TLS subclass.
		assertTrue(exchange(entry(port, SecurityProtocol.TCP)).getClass() == Socket.class);
		stopServer();
		// The port has no listener any more, so the connect is refused.
		assertRefused(entry(port, SecurityProtocol.TCP), "Connection refused");
	}

	@Test(timeout = 60000)
	public void trustedServerCredentialAcceptedAndAnotherRefused() throws Exception
	{
		TCPData entry = entry(serve(good, false), SecurityProtocol.TLS);
		// The credential ca is trust entry c0, the CA that signed the server certificate.
		entry.setTrustedServer(ref("ca"));
		assertTrue(exchange(entry) instanceof SSLSocket);
		new TCPIPConnectionFactoryImpl(entry).testEntry();
		entry.setTrustedServer(ref("other"));
		// The credential other is c1, which did not sign the server certificate.
		assertRefused(entry, "is not trusted");
	}

	@Test(timeout = 60000)
	public void goodChainPassesEveryCheck() throws Exception
	{
		TCPData entry = entry(serve(good, false), SecurityProtocol.TLS);
		entry.setCheckValidity(true);
		entry.setCheckCertChain(true);
		entry.setTrustedSigner(ref("ca"));
		new TCPIPConnectionFactoryImpl(entry).testEntry();
	}

	@Test(timeout = 60000)
	public void eachCertificateCheckRefuses() throws Exception
	{
		TCPData entry = entry(serve(expired, false), SecurityProtocol.TLS);
		// With no check enabled the expired certificate is accepted; each check below is switched
		// on alone on a fresh entry.
		new TCPIPConnectionFactoryImpl(entry).testEntry();
		entry.setCheckValidity(true);
		assertRefused(entry, "CertificateExpirationCheck failed");

		entry = entry(serve(broken, false), SecurityProtocol.TLS);
		// The chain that does not link up also passes until the chain check is enabled.
		new TCPIPConnectionFactoryImpl(entry).testEntry();
		entry.setCheckCertChain(true);
		assertRefused(entry, "CertificateChainCheck failed");

		entry = entry(serve(good, false), SecurityProtocol.TLS);
		entry.setTrustedSigner(ref("other"));
		assertRefused(entry, "CheckTrustedSigner failed");
	}

	@Test(timeout = 60000)
	public void cipherCheckOffersOnlyTheListedSuites() throws Exception
	{
		// An ECDHE_ECDSA suite, since the server key is EC.
		String suite = "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256";
		TCPData entry = entry(serve(good, false), SecurityProtocol.TLSv1_2);
		entry.setCheckCiphers(true);
		entry.setCiphers(suite);
		SSLSocket socket = (SSLSocket) exchange(entry);
		// Only the listed suite is offered, and the handshake settles on it.
		assertArrayEquals(new String[] {suite}, socket.getEnabledCipherSuites());
		assertEquals(suite, socket.getSession().getCipherSuite());
	}

	@Test(timeout = 60000)
	public void userCredentialIsTheClientCertificate() throws Exception
	{
		// The server demands a client certificate, so the connection only succeeds if the factory
		// sends one.
		TCPData entry = entry(serve(good, true), SecurityProtocol.TLS);
		entry.setAuthenticateUser(true);
		entry.setUserCredentials(ref("client"));
		exchange(entry);
		assertEquals(client, peer);
	}
}
