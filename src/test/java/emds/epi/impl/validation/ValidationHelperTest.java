package emds.epi.impl.validation;

import static org.junit.Assert.assertEquals;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.entries.URLData;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.decl.validation.ValidationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ValidationHelperTest
{
	/** Validates as the host does: the messages, each of an ERROR naming the entry. */
	public static List<String> messages(EnvironmentEntryValidator validator, EnvironmentEntry entry)
	{
		ValidationResult result = new ValidationResult();
		validator.validateEnvironmentEntry(entry, result);
		List<String> messages = new ArrayList<String>();
		for (ValidationResult.Item item : result.getResults())
		{
			assertEquals(ValidationType.ERROR, item.getType());
			assertEquals(entry.getID(), item.getReference().getID());
			assertEquals(entry.getName(), item.getName());
			messages.add(item.getMessage());
		}
		return messages;
	}

	@Test
	public void eachCheckReportsItsFailure()
	{
		EnvironmentEntryValidator checks = new EnvironmentEntryValidator()
		{
			public void validateEnvironmentEntry(EnvironmentEntry e, ValidationResult r)
			{
				ValidationHelper.checkNullString(e, null, "a", r);
				ValidationHelper.checkNullString(e, "", "b", r);
				ValidationHelper.checkNullObject(e, null, "c", r);
				ValidationHelper.checkBooleanVal(e, false, "d", r);
				ValidationHelper.addResult(e, "e", r);
			}
		};
		assertEquals(Arrays.asList("a", "b", "c", "d", "e"), messages(checks, new URLData("s", 7L)));
	}
}
