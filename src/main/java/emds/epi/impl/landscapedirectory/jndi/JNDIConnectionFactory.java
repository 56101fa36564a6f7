package emds.epi.impl.landscapedirectory.jndi;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.impl.landscapedirectory.BaseConnectionFactory;

/**
 * JNDI connection factory
 */
public class JNDIConnectionFactory extends BaseConnectionFactory {

	/**
	 * creates a new {@link JNDIConnectionFactory}
	 * @param environmentEntry the configuration entry used to set up the connection
	 * @throws EpiBaseException
	 */
	public JNDIConnectionFactory(EnvironmentEntry environmentEntry)
			throws EpiBaseException {
		super(environmentEntry);
		// Dynamic overwrite is turned off for every JNDI entry.
		this.setSupportsDynamicOverwrite(false);
	}

	/**
	 *  always fails!
	 * @throws EpiBaseException
	 */
	public void testEntry() throws EpiBaseException {
		// Every test of a JNDI entry ends in this TechnicalException.
		throw new TechnicalException("A JNDI connection is currently not testable", false);
	}

}
