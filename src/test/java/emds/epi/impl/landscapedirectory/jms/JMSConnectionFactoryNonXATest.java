/*
 * Exercises JMSConnectionFactoryNonXA against an embedded ActiveMQ broker that each test starts on
 * a free port, with a plugin recording "user/password" of every connection it accepts. Transports
 * lent by the factory are unwrapped by helpers: conn gives the connection, inner the session
 * behind the SessionProxy, and closed probes whether session and connection are closed. factory()
 * invalidates the previous factory before building a new one, and stop releases the current one
 * and stops the broker. The tests cover queue and topic delivery, connection sharing per
 * credential, session pooling by size and idle time, dropping a connection that failed to start,
 * and reconnecting after a broker restart.
 */
package emds.epi.impl.landscapedirectory.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.landscape.JMSTransport;
import emds.epi.impl.services.TestServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ConnectionContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JMSConnectionFactoryNonXATest
{
	/**
	 * Names the credential that start registers, with user alice and password wonder.
	 */
	static final NamedReference<Credential> ALICE = new NamedReference<Credential>("alice");
	/**
	 * Synchronized because broker threads add to it while the test thread reads it.
	 */
	List<String> users = Collections.synchronizedList(new ArrayList<String>());
	BrokerService broker;
	/**
	 * Actual port of the broker, kept so the restart test can bind the same one again.
	 */
	int port;
	JMSConnectionFactoryNonXA f;

	/** A broker on localhost that records "user/password" of each connection. */
	static BrokerService startBroker(int port, final List<String> users) throws Exception
	{
		BrokerService b = new BrokerService();
		b.setPersistent(false);
		b.setUseJmx(false);
		// nanoTime gives each broker started in the JVM its own name.
		b.setBrokerName("h7" + System.nanoTime());
		b.setPlugins(new BrokerPlugin[] {new BrokerPlugin()
		{
			public Broker installPlugin(Broker next)
			{
				return new BrokerFilter(next)
				{
					public void addConnection(ConnectionContext c, org.apache.activemq.command.ConnectionInfo i) throws Exception
					{
						// Records e.g. "alice/wonder", or "null/null" for a connection opened
						// without a credential.
						users.add(i.getUserName() + "/" + i.getPassword());
						super.addConnection(c, i);
					}
				};
			}
		}});
		// Port 0 lets the system pick a free port; start reads the real one back.
		b.addConnector("tcp://localhost:" + port);
		b.start();
		// Waiting here keeps the first connection attempt from racing the broker start.
		b.waitUntilStarted();
		return b;
	}

	static JMSConfiguration entry(BrokerService b, String... props) throws Exception
	{
		JMSConfiguration e = new JMSConfiguration("s", 7L);
		e.setName("jms");
		e.setDriverClass("org.apache.activemq.ActiveMQXAConnectionFactory");
		// The connector's URI carries the real port.
		e.setBrokerUrl(b.getTransportConnectors().get(0).getConnectUri().toString());
		e.setDestination("orders");
		// The varargs are key/value pairs, e.g. ("emds.pool.size", "1") adds one property; an odd
		// count would throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < props.length; i += 2)
			e.getAdditionProperties().put(props[i], props[i + 1]);
		return e;
	}

	static void send(JMSTransport t, Destination d, String text) throws JMSException
	{
		Session s = t.getSession(Session.class);
		s.createProducer(d).send(s.createTextMessage(text));
	}

	static Connection conn(JMSTransport t)
	{
		return t.getConnection(Connection.class);
	}

	static Session inner(JMSTransport t)
	{
		// The transport's session is a dynamic proxy; its SessionProxy handler exposes the real
		// session, so tests can compare session identity across loans.
		return ((SessionProxy) Proxy.getInvocationHandler(t.getSession(Session.class))).getInner();
	}

	static boolean closed(Session s)
	{
		try
		{
			// Any call on a closed JMS session throws JMSException, so this cheap getter serves as
			// the probe.
			s.getTransacted();
			return false;
		}
		catch (JMSException e)
		{
			return true;
		}
	}

	static boolean closed(JMSTransport t)
	{
		// A transport counts as closed only when both its session and its connection are.
		return closed(inner(t)) && ((ActiveMQConnection) conn(t)).isClosed();
	}

	@Before
	public void start() throws Exception
	{
		broker = startBroker(0, users);
		port = broker.getTransportConnectors().get(0).getConnectUri().getPort();
		TestServer.start("<security><credential name=\"alice\" type=\"TECHNICAL_LOGIN\" user=\"alice\" password=\"wonder\"/></security>");
	}

	@After
	public void stop() throws Exception
	{
		if (f != null)
			f.releaseAll();
		broker.stop();
	}

	JMSConnectionFactoryNonXA factory(String... props) throws Exception
	{
		// Invalidates the previous factory first, so a test that builds a second one leaves no
		// connections open.
		if (f != null)
			f.invalidateAll();
		return f = new JMSConnectionFactoryNonXA(entry(broker, props));
	}

	String receive(boolean topic, JMSTransport other, String text) throws Exception
	{
		// The receiving session and consumer exist before the send, so a topic subscriber is in
		// place when the message is published.
		JMSTransport r = topic ? f.getTopicSession(null) : f.getQueueSession(null);
		Session s = r.getSession(Session.class);
		MessageConsumer c = s.createConsumer(topic ? r.lookupTopic() : r.lookupQueue());
		send(other, topic ? other.lookupTopic() : other.lookupQueue(), text);
		// The sessions are committed explicitly: the message leaves only on this commit, and the
		// receive is acknowledged by the commit after it.
		other.getSession(Session.class).commit();
		other.release();
		// Waits at most 5 seconds; null then becomes the method's null result.
		TextMessage m = (TextMessage) c.receive(5000);
		s.commit();
		c.close();
		r.release();
		return m == null ? null : m.getText();
	}

	@Test(timeout = 30000)
	public void queueAndTopicMessagesArriveAndReleaseAllOrInvalidateAllCloseEverything() throws Exception
	{
		factory();
		assertEquals("order 1", receive(false, f.getQueueSession(null), "order 1"));
		assertEquals("price 2", receive(true, f.getTopicSession(null), "price 2"));

		JMSTransport q = f.getQueueSession(null);
		JMSTransport t = f.getTopicSession(null);
		// releaseAll must close the sessions and connections still on loan.
		f.releaseAll();
		assertTrue(closed(q) && closed(t));
		// After invalidateAll the factory opens a new connection for the next session.
		f.invalidateAll();
		JMSTransport q2 = f.getQueueSession(null);
		assertNotSame(conn(q), conn(q2));
		f.invalidateAll();
		assertTrue(closed(q2));
	}

	@Test(timeout = 30000)
	public void sameCredentialsShareAConnectionOthersGetTheirOwnAsTheirUser() throws Exception
	{
		factory();
		JMSTransport a1 = f.getQueueSession(ALICE);
		JMSTransport a2 = f.getQueueSession(ALICE);
		JMSTransport anonymous = f.getQueueSession(null);
		// The same credential reuses one connection, a different one (here none) gets its own.
		assertSame(conn(a1), conn(a2));
		assertNotSame(conn(a1), conn(anonymous));
		// The broker saw exactly two connections, alice's first and then the anonymous one.
		assertEquals(Arrays.asList("alice/wonder", "null/null"), users);
		assertEquals("from alice", receive(false, a1, "from alice"));
	}

	@Test(timeout = 30000)
	public void sessionsArePooledBySizeAndExpireByIdleTime() throws Exception
	{
		factory();
		JMSTransport t1 = f.getQueueSession(null);
		Session s1 = inner(t1);
		// With the default settings a second loan while the first is out gets a different session.
		assertNotSame(s1, inner(f.getQueueSession(null)));
		t1.release();
		// With the default settings a released session is closed rather than kept.
		assertTrue(closed(s1));

		// Pool of one session with idle time 1, which the 1500 ms sleep below outlasts.
		factory("emds.pool.size", "1", "emds.pool.idletime", "1");
		t1 = f.getQueueSession(null);
		s1 = inner(t1);
		t1.release();
		t1 = f.getQueueSession(null);
		// The released session is lent out again instead of a new one.
		assertSame(s1, inner(t1));
		ExecutorService ex = Executors.newSingleThreadExecutor();
		// A second loan from another thread has to wait while the only session is out.
		Future<JMSTransport> next = ex.submit(new Callable<JMSTransport>()
		{
			public JMSTransport call() throws Exception
			{
				return f.getQueueSession(null);
			}
		});
		try
		{
			// Getting a result within 500 ms would mean the pool lent a second session.
			next.get(500, TimeUnit.MILLISECONDS);
			fail("second session lent from a pool of one");
		}
		catch (TimeoutException expected)
		{
		}
		t1.release();
		// Releasing t1 hands the same session to the waiting thread.
		assertSame(s1, inner(next.get(5, TimeUnit.SECONDS)));
		next.get().release();
		ex.shutdown();
		// Sleeps past the idle time, so the pooled session expires: the next loan gets a new
		// session and the old one is closed.
		Thread.sleep(1500);
		assertNotSame(s1, inner(f.getQueueSession(null)));
		assertTrue(closed(s1));
	}

	@Test(timeout = 30000)
	public void aConnectionThatFailedToStartIsNotKept() throws Exception
	{
		JMSConfiguration e = entry(broker);
		// A fixed client ID lets the broker refuse a second connection that uses it.
		e.setBrokerUrl(e.getBrokerUrl() + "?jms.clientID=one");
		JMSConnectionFactoryNonXA first = new JMSConnectionFactoryNonXA(e);
		first.getQueueSession(null);
		f = new JMSConnectionFactoryNonXA(e);
		try
		{
			// Starting f's connection fails while the first factory holds the client ID.
			f.getQueueSession(null);
			fail("a second connection with the same client ID started");
		}
		catch (JMSException expected)
		{
		}
		first.releaseAll();
		// Once the ID is free, f opens a working connection, so the failed one was not kept.
		assertEquals("started", receive(false, f.getQueueSession(null), "started"));
	}

	@Test(timeout = 30000)
	public void connectionToAVanishedBrokerIsDroppedAndReopened() throws Exception
	{
		factory();
		JMSTransport t = f.getQueueSession(null);
		ActiveMQConnection old = (ActiveMQConnection) conn(t);
		t.release();
		broker.stop();
		broker.waitUntilStopped();
		// Polls for up to 100 × 50 ms = 5 seconds until the client notices the broker is gone.
		for (int i = 0; i < 100 && !old.isClosed(); i++)
			Thread.sleep(50);
		// Restarts on the same port, so the entry's broker URL stays valid.
		broker = startBroker(port, users);
		t = f.getQueueSession(null);
		// The factory must hand out a new connection instead of the closed one.
		assertNotSame(old, conn(t));
		assertEquals("after restart", receive(false, t, "after restart"));
	}
}
