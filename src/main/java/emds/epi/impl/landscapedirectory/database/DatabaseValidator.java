/*
 * Checks that a database entry has a name, JDBC driver, JDBC URL, user and password, running all
 * five checks in turn against the same result; schema, XA driver and extra properties are not
 * checked.
 */
package emds.epi.impl.landscapedirectory.database;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.entries.DatabaseEnvironmentEntry;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;
import emds.util.LocalizedStringRepository;

/**
 * This is a validation routine for <code>DatabaseEnvironmentEntry</code> validation. 
 *
 */
public class DatabaseValidator implements EnvironmentEntryValidator
{
	
	public void validateEnvironmentEntry(EnvironmentEntry element, ValidationResult result)
	{
		// The cast throws ClassCastException when the element is not a database entry, so only
		// such entries may be passed here.
		DatabaseEnvironmentEntry databaseEntry = (DatabaseEnvironmentEntry) element;
		ValidationHelper.checkNullString(element, databaseEntry.getName(),"Name attribute not set", result);

		ValidationHelper.checkNullString(element, databaseEntry.getJdbcdriver(), "jdbc driver not set", result);

		ValidationHelper.checkNullString(element, databaseEntry.getJdbcurl(), "jdbc url not set", result);
		
		ValidationHelper.checkNullString(element, databaseEntry.getUser(), LocalizedStringRepository.get("exception.database_user_not_set"), result);
		
		ValidationHelper.checkNullString(element, databaseEntry.getPassword(), "database password not set", result);
		
	}

}
