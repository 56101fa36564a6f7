package emds.epi.impl.util;

import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.baseservices.ConfigurableObject;
import emds.epi.decl.server.baseservices.ConfigurationElement;

/**
 * Instantiates classes named in the configuration.
 */
public final class ClassLoaderHelper
{
	private ClassLoaderHelper()
	{
	}

	/**
	 * Instantiates the class named by the element's <code>class</code> attribute with its no-arg
	 * constructor and, when it is a {@link ConfigurableObject}, configures it from the element.
	 *
	 * @param element the configuration element
	 * @param type the type the instance must have
	 * @return the configured instance
	 * @throws TechnicalException if the class is not of the given type
	 * @throws Exception if the class cannot be loaded or instantiated, or its configuration fails
	 */
	public static <T> T loadTypedClassFromConfiguration(ConfigurationElement element, Class<T> type) throws Exception
	{
		String className = element.getAttribute("class");
		Class<?> loaded = Class.forName(className);
		if (!type.isAssignableFrom(loaded))
			throw new TechnicalException("Class " + className + " is no " + type.getName(), false);
		T instance = type.cast(loaded.getConstructor().newInstance());
		if (instance instanceof ConfigurableObject)
			((ConfigurableObject) instance).loadConfiguration(element);
		return instance;
	}
}
