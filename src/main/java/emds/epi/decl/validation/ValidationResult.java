package emds.epi.decl.validation;

import emds.epi.decl.modell.Reference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the findings of a validation.
 */
public class ValidationResult
{
	private final List<Item> results = new ArrayList<Item>();

	/**
	 * Adds a finding.
	 *
	 * @param type the severity
	 * @param reference the element concerned
	 * @param location the part of the element concerned, may be null
	 * @param name the name of the element
	 * @param message the description of the finding
	 */
	public void addResult(ValidationType type, Reference<?> reference, String location, String name, String message)
	{
		results.add(new Item(type, reference, location, name, message));
	}

	/**
	 * @return the findings in the order they were added (read-only)
	 */
	public List<Item> getResults()
	{
		return Collections.unmodifiableList(results);
	}

	/**
	 * @return whether a finding is an ERROR
	 */
	public boolean hasErrors()
	{
		for (Item item : results)
		{
			if (item.getType() == ValidationType.ERROR)
				return true;
		}
		return false;
	}

	/**
	 * One finding.
	 */
	public static final class Item
	{
		private final ValidationType type;
		private final Reference<?> reference;
		private final String location;
		private final String name;
		private final String message;

		Item(ValidationType type, Reference<?> reference, String location, String name, String message)
		{
			this.type = type;
			this.reference = reference;
			this.location = location;
			this.name = name;
			this.message = message;
		}

		/**
		 * @return the severity
		 */
		public ValidationType getType()
		{
			return type;
		}

		/**
		 * @return the element concerned
		 */
		public Reference<?> getReference()
		{
			return reference;
		}

		/**
		 * @return the name of the element
		 */
		public String getName()
		{
			return name;
		}

		/**
		 * @return the description of the finding
		 */
		public String getMessage()
		{
			return message;
		}
	}
}
