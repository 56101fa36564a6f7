package emds.epi.decl.modell;

import java.io.Serializable;

/**
 * Reference to a model element by its name.
 *
 * @param <T> the type of the referenced element
 */
public class NamedReference<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;

	/**
	 * @param name the name of the element
	 */
	public NamedReference(String name)
	{
		this.name = name;
	}

	/**
	 * @return the name of the element
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return true when obj references the same name
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof NamedReference))
			return false;
		String other = ((NamedReference<?>) obj).name;
		return name == null ? other == null : name.equals(other);
	}

	/**
	 * @return the hash of the name
	 */
	@Override
	public int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}
}
