/*
 * Checks that testEntry on a JNDI connection factory throws an EpiBaseException with a fixed
 * message, here for an empty configuration.
 */
package emds.epi.impl.landscapedirectory.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import emds.epi.decl.exceptions.EpiBaseException;

import org.junit.Test;

public class JNDIConnectionFactoryTest
{
	@Test
	public void testEntryAlwaysFails() throws Exception
	{
		try
		{
			new JNDIConnectionFactory(new JNDIConfiguration("scenario", 1L)).testEntry();
			fail("passed");
		}
		catch (EpiBaseException e)
		{
			assertEquals("A JNDI connection is currently not testable", e.getMessage());
		}
	}
}
