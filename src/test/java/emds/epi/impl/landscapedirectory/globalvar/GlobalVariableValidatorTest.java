/*
 * Checks GlobalVariableValidator against each type index of the editor's list, with one fitting
 * and one wrong value per type, through the check helper.
 */
package emds.epi.impl.landscapedirectory.globalvar;

import static emds.epi.impl.validation.ValidationTestHelper.messages;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.GlobalVariable;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class GlobalVariableValidatorTest
{
	/** Validates a variable of the type (the index into the editor's list): no message when null, else that one. */
	private static void check(int type, String value, String message)
	{
		GlobalVariable v = new GlobalVariable("s", 1L);
		v.setName("g");
		v.setValueType(type);
		v.setValue(value);
		// A null message means the expected list is empty; otherwise it holds exactly that one
		// message.
		assertEquals(message == null ? Collections.emptyList() : Arrays.asList(message), messages(new GlobalVariableValidator(), v));
	}

	@Test
	public void eachEditorTypeAcceptsAFittingAndRejectsAWrongValue()
	{
		// Type 0 accepts any value.
		check(0, "any", null);
		check(1, "a.b@example.org", null);
		// Two @ signs make the address invalid.
		check(1, "a@b@c.org", "The value 'a@b@c.org' is not a valid e-mail address");
		// A null value is rejected too and appears in the message as 'null'.
		check(1, null, "The value 'null' is not a valid e-mail address");
		check(2, "http://example.org/x", null);
		// For a URL the parser's own error text is appended after the colon.
		check(2, "example.org", "The value 'example.org' is not a valid URL: no protocol: example.org");
		check(3, "-42", null);
		check(3, "4.2", "The value '4.2' is not a valid integer");
		// Index 4 lies past the editor's list, so the type itself is reported.
		check(4, "x", "Unknown value type 4");
	}
}
