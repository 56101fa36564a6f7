/*
 * Checks JMSValidator's messages for an empty and a filled JMS configuration, then that the
 * connection settings, the property list written by intAddProperties and read by intSetProperties,
 * and copyState each carry every field, including the additional properties.
 */
package emds.epi.impl.landscapedirectory.jms;

import static emds.epi.impl.validation.ValidationTestHelper.messages;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.data.LandscapeEntryValue;
import emds.util.xa.JMSConnectionSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class JMSConfigurationTest
{
	@Test
	public void validatorReportsEachBrokenRule()
	{
		JMSConfiguration e = new JMSConfiguration("s", 1L);
		// An empty configuration yields three messages in this order: broker URL, driver class,
		// destination.
		assertEquals(Arrays.asList("Broker url is empty", "Driver class not set", "Destination not set"),
				messages(new JMSValidator(), e));
		e.setBrokerUrl("tcp://localhost:61616");
		e.setDriverClass("org.apache.activemq.ActiveMQConnectionFactory");
		e.setDestination("q");
		assertEquals(Collections.emptyList(), messages(new JMSValidator(), e));
	}

	@Test
	public void propertiesCopyAndSettingsCarryEveryField() throws Exception
	{
		JMSConfiguration c = new JMSConfiguration("s", 1L);
		c.setName("n");
		c.setEntryTypeName("JMS");
		c.setDriverClass("d");
		c.setBrokerUrl("b");
		c.setDestination("q");
		c.setUserName("u");
		c.setPassword("p");
		c.getAdditionProperties().put("k", "v");
		JMSConnectionSettings s = c.getSettings();
		assertEquals(Arrays.asList("d", "b", "q", "u", "p", "v"), Arrays.asList(s.getDriverClass(), s.getBrokerUrl(),
				s.getDestination(), s.getBrokerUser(), s.getBrokerPassword(), s.getAdditionProperties().get("k")));
		// Address info joins broker URL and destination with a slash: "b" and "q" give "b/q".
		assertEquals("b/q", c.getAddressInfo());

		List<LandscapeEntryValue> props = new ArrayList<LandscapeEntryValue>();
		// Writes the fields into props; t reads them back from index 0.
		c.intAddProperties(props);
		JMSConfiguration t = new JMSConfiguration("s", 2L);
		// A pre-set null for "k" has to be replaced by "v" from props for the settings to match.
		t.getAdditionProperties().put("k", null);
		t.intSetProperties(props, 0);
		assertEquals(s, t.getSettings());

		t = new JMSConfiguration("s", 3L);
		c.copyState(t);
		// Clearing c's properties after the copy leaves t's intact, so copyState gives t its own
		// property map.
		c.getAdditionProperties().clear();
		assertEquals(s, t.getSettings());
		// copyState also carries the name and the entry type name.
		assertEquals(Arrays.asList("n", "JMS"), Arrays.asList(t.getName(), t.getEntryTypeName()));
	}
}
