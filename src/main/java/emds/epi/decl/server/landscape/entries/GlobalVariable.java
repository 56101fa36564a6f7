package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.modell.EnvironmentEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * A global variable: a value and its type (0 text, 1 e-mail address, 2 URL, 3 integer).
 */
public class GlobalVariable extends EnvironmentEntry
{
	private static final long serialVersionUID = 1L;

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*");

	private String value;
	private int valueType;

	/**
	 * @param processScenarioID the ID of the scenario owning the entry
	 * @param id the ID of the entry
	 */
	public GlobalVariable(String processScenarioID, long id)
	{
		super(processScenarioID, id);
	}

	/** @return the value */
	public String getValue()
	{
		return value;
	}

	/** @param value the value */
	public void setValue(String value)
	{
		this.value = value;
	}

	/** @return the value type: 0 text, 1 e-mail address, 2 URL, 3 integer */
	public int getValueType()
	{
		return valueType;
	}

	/** @param valueType the value type: 0 text, 1 e-mail address, 2 URL, 3 integer */
	public void setValueType(int valueType)
	{
		this.valueType = valueType;
	}

	/**
	 * Checks the value against its type.
	 *
	 * @return null when the value fits its type, else a message saying why not
	 */
	public String validateValue()
	{
		switch (valueType)
		{
			case 0:
				return null;
			case 1:
				return value != null && EMAIL.matcher(value).matches() ? null : "The value '" + value + "' is not a valid e-mail address";
			case 2:
				try
				{
					new URL(value);
					return null;
				}
				catch (MalformedURLException e)
				{
					return "The value '" + value + "' is not a valid URL: " + e.getMessage();
				}
			case 3:
				try
				{
					Integer.parseInt(value);
					return null;
				}
				catch (NumberFormatException e)
				{
					return "The value '" + value + "' is not a valid integer";
				}
			default:
				return "Unknown value type " + valueType;
		}
	}
}
