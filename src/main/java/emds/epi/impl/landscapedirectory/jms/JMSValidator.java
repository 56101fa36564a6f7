/*
 * Checks a JMS configuration entry by passing its broker URL, driver class and destination to
 * ValidationHelper.checkNullString, which reports problems into the given result.
 */
package emds.epi.impl.landscapedirectory.jms;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;
import emds.util.LocalizedStringRepository;

public class JMSValidator implements EnvironmentEntryValidator {

	public void validateEnvironmentEntry(EnvironmentEntry entry,
			ValidationResult result) {
		
			// The entry must be a JMSConfiguration; any other entry type makes this cast throw
			// ClassCastException before any check runs.
			JMSConfiguration
				 jms = (JMSConfiguration)entry;
			ValidationHelper.checkNullString(entry, jms.getBrokerUrl(), "Broker url is empty", result);
			ValidationHelper.checkNullString(entry,  jms.getDriverClass(), "Driver class not set", result);
			ValidationHelper.checkNullString(entry,  jms.getDestination(), LocalizedStringRepository.get("exception.destination_not_set"), result);
	}

}
