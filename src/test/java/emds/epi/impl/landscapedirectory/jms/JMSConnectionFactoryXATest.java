/*
 * Runs JMSConnectionFactoryXA against an embedded broker, with a TestServer whose transaction
 * factory logs to a FileTransactionLog in a temp directory. sendInTransaction starts a 2PC
 * transaction, enters its scope, sends one message on a queue session as alice and releases the
 * session; each test then prepares it and commits, rolls back, or leaves the prepared branch to
 * XARecoveryManager. received reads the queue over a plain non-XA connection, and inDoubt counts
 * the prepared branches the broker reports through XA recover. stop releases the factory and stops
 * the broker.
 */
package emds.epi.impl.landscapedirectory.jms;

import static emds.epi.impl.landscapedirectory.jms.JMSConnectionFactoryNonXATest.ALICE;
import static emds.epi.impl.landscapedirectory.jms.JMSConnectionFactoryNonXATest.entry;
import static emds.epi.impl.landscapedirectory.jms.JMSConnectionFactoryNonXATest.send;
import static emds.epi.impl.landscapedirectory.jms.JMSConnectionFactoryNonXATest.startBroker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import emds.epi.decl.modell.process.TransactionSpec;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.JMSTransport;
import emds.epi.decl.server.landscape.TransactionFactory;
import emds.epi.decl.server.landscape.TransactionHandler;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.landscapedirectory.transaction.FileTransactionLog;
import emds.epi.impl.landscapedirectory.transaction.TransactionFactoryImpl;
import emds.epi.impl.landscapedirectory.transaction.XARecoveryManager;
import emds.epi.impl.services.TestServer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.XAConnection;
import javax.transaction.xa.XAResource;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQXAConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JMSConnectionFactoryXATest
{
	List<String> users = Collections.synchronizedList(new ArrayList<String>());
	BrokerService broker;
	String dir;
	String url;
	TransactionFactoryImpl tf;
	JMSConnectionFactoryXA f;

	@Before
	public void start() throws Exception
	{
		broker = startBroker(0, users);
		url = entry(broker).getBrokerUrl();
		// The transaction log and the recovery run both use this directory.
		dir = Files.createTempDirectory("jmsxa").toString();
		TestServer.start("<security><credential name=\"alice\" type=\"TECHNICAL_LOGIN\" user=\"alice\" password=\"wonder\"/></security>"
			+ "<transactionfactory><talog class=\"" + FileTransactionLog.class.getName() + "\" path=\"" + dir + "\"/></transactionfactory>");
		tf = (TransactionFactoryImpl) ServiceRegistry.getServiceInstance("TransactionFactory", TransactionFactory.class);
		f = new JMSConnectionFactoryXA(entry(broker));
	}

	@After
	public void stop() throws Exception
	{
		f.releaseAll();
		broker.stop();
	}

	TransactionHandler sendInTransaction(boolean autoAbort, String text) throws Exception
	{
		// The autoAbort flag is passed through; the recovery test sets it so that a branch without
		// commit advice is rolled back.
		TransactionHandler ta = tf.startTransaction(new TransactionSpec("2PC", 0), autoAbort);
		tf.enterTransactionScope(ta.getTransactionIdentifier());
		ta.beginTransaction();
		JMSTransport t = f.getQueueSession(ALICE);
		// Inside a transaction the session lent for alice is the same one lent without a
		// credential.
		assertSame(t.getSession(Session.class), f.getQueueSession(null).getSession(Session.class));
		send(t, t.lookupQueue(), text);
		// The session is released before prepare; the message stays part of the transaction
		// branch.
		t.release();
		return ta;
	}

	String received() throws Exception
	{
		Connection c = new ActiveMQConnectionFactory(url).createConnection();
		c.start();
		Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// Waits up to 1 second and yields null when nothing was delivered.
		TextMessage m = (TextMessage) s.createConsumer(s.createQueue("orders")).receive(1000);
		c.close();
		return m == null ? null : m.getText();
	}

	int inDoubt() throws Exception
	{
		XAConnection c = new ActiveMQXAConnectionFactory(url).createXAConnection();
		// A recover scan starting with TMSTARTRSCAN returns the prepared branches, so its length
		// is the in-doubt count.
		int n = c.createXASession().getXAResource().recover(XAResource.TMSTARTRSCAN).length;
		c.close();
		return n;
	}

	@Test(timeout = 30000)
	public void messageIsDeliveredAfterCommitAndNotAfterRollback() throws Exception
	{
		for (String outcome : new String[] {"commit", "rollback"})
		{
			TransactionHandler ta = sendInTransaction(false, outcome);
			ta.prepareTransaction();
			// After prepare the message is still invisible and exactly one branch is in doubt.
			assertEquals(null, received());
			assertEquals(1, inDoubt());
			if (outcome.equals("commit"))
				ta.commitTransaction();
			else
				ta.rollbackTransaction();
			tf.leaveTransactionScope();
			assertEquals(outcome.equals("commit") ? "commit" : null, received());
			// After commit or rollback no branch remains in doubt.
			assertEquals(0, inDoubt());
		}
	}

	@Test(timeout = 30000)
	public void preparedBranchIsRolledBackOrCommittedByRecovery() throws Exception
	{
		// A second log over the same directory lets the test write commit advice for the open
		// transaction.
		FileTransactionLog log = new FileTransactionLog();
		ConfigurationElement element = new ConfigurationElement("talog");
		element.setAttribute("path", dir);
		log.loadConfiguration(element);
		for (String outcome : new String[] {"abort", "advice"})
		{
			TransactionHandler ta = sendInTransaction(true, outcome);
			ta.prepareTransaction();
			if (outcome.equals("advice"))
			{
				// Commit advice for the prepared transaction; recovery must then commit it.
				log.writeCommitAdvise(ta.getTransactionIdentifier());
				RuntimeContext.obtainContext().close();
			}
			tf.leaveTransactionScope();
			// Dropping the factory's connections and clearing the user list makes users.get(0) the
			// connection opened by the recovery run.
			f.invalidateAll();
			users.clear();
			log.markForRecovery();
			XARecoveryManager.main(new String[] {dir});
			// Recovery connects as alice, the credential the branch was sent with.
			assertEquals("alice/wonder", users.get(0));
			// The branch with advice is committed and delivered; the one without is rolled back.
			assertEquals(outcome.equals("advice") ? "advice" : null, received());
			assertEquals(0, inDoubt());
		}
	}
}
