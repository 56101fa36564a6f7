package emds.epi.impl.landscapedirectory.jndi;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;
import emds.util.LocalizedStringRepository;

/**
 * this validator validates the properties of 
 * a JNDI connection factory
 */
public class JNDIValidator implements EnvironmentEntryValidator  {

	/**
	 * validates  the Entry
	 * @param entry the entry to check
	 * @param result the result to append any approoprate messages
	 */
	public void validateEnvironmentEntry(EnvironmentEntry entry,
			ValidationResult result) {
		
			// Any entry other than a JNDIConfiguration fails with a ClassCastException. Both
			// checks always run, so a missing factory and a missing URL are both reported.
			JNDIConfiguration
				 jndi = (JNDIConfiguration)entry;
			ValidationHelper.checkNullString(entry, jndi.getInitialContextFactory(), "Initial context factory not set", result);
			ValidationHelper.checkNullString(entry, jndi.getProviderUrl(), LocalizedStringRepository.get("exception.provider_url_not_set"), result);
	
	}

}
