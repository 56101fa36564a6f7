package emds.epi.impl.validation;

import static org.junit.Assert.assertEquals;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.decl.validation.ValidationType;

import java.util.ArrayList;
import java.util.List;

/** Validates entries as the host does, for the validator tests. */
public final class ValidationTestHelper
{
	private ValidationTestHelper()
	{
	}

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
}
