package emds.epi.impl.landscapedirectory.globalvar;

import static emds.epi.impl.validation.ValidationHelperTest.messages;
import static org.junit.Assert.assertEquals;

import emds.epi.decl.server.landscape.entries.GlobalVariable;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class GlobalVariableValidatorTest
{
	@Test
	public void eachEditorTypeAcceptsAFittingAndRejectsAWrongValue()
	{
		// the stored type is the index into the editor's list
		assertEquals(Arrays.asList("Text", "EMail-Address", "Uniform resource locator", "Integer"),
				Arrays.asList(GlobalVariableEditor.VALUE_TYPES));
		String[][] values = { { "any", null }, { "a.b@example.org", "a@b@c.org", null },
				{ "http://example.org/x", "example.org", null }, { "-42", "4.2", null }, { null, "x" } };
		for (int type = 0; type < values.length; type++)
		{
			GlobalVariable v = new GlobalVariable("s", 1L);
			v.setName("g");
			v.setValueType(type);
			for (int i = 0; i < values[type].length; i++)
			{
				v.setValue(values[type][i]);
				boolean fits = type == 0 || i == 0 && type < 4;
				assertEquals(fits ? Collections.emptyList() : Arrays.asList(v.validateValue()),
						messages(new GlobalVariableValidator(), v));
			}
		}
	}
}
