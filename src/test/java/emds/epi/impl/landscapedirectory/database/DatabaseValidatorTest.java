/*
 * Checks the database validator: an entry with only the driver set gets four results, the third
 * saying the user is missing, and setting name, URL, user and password leaves none.
 */
package emds.epi.impl.landscapedirectory.database;

import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.DatabaseEnvironmentEntry;
import emds.epi.decl.validation.ValidationResult;
import emds.util.LocalizedStringRepository;

import org.junit.Test;

public class DatabaseValidatorTest
{
	@Test
	public void reportsEveryMissingFieldAndNothingForAGoodEntry() throws Exception
	{
		DatabaseEnvironmentEntry entry = new DatabaseEnvironmentEntry("scenario", 1L);
		entry.setJdbcdriver("org.h2.Driver");
		ValidationResult result = new ValidationResult();
		new DatabaseValidator().validateEnvironmentEntry(entry, result);
		assertEquals(4, result.getResults().size());
		// The check relies on the order of the results.
		assertEquals(LocalizedStringRepository.get("exception.database_user_not_set"), result.getResults().get(2).getMessage());

		entry.setName("db");
		entry.setJdbcurl("jdbc:h2:mem:x");
		entry.setUser("sa");
		entry.storePassword("pw");
		result = new ValidationResult();
		new DatabaseValidator().validateEnvironmentEntry(entry, result);
		assertEquals(0, result.getResults().size());
	}
}
