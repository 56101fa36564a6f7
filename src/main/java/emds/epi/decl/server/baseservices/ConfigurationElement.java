package emds.epi.decl.server.baseservices;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of an XML configuration, read through the DOM.
 */
public class ConfigurationElement
{
	private final Element element;

	private ConfigurationElement(Element element)
	{
		this.element = element;
	}

	/**
	 * Creates a free standing element without attributes or children, for configurations built in code.
	 * @param name the element name
	 */
	public ConfigurationElement(String name)
	{
		try
		{
			element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement(name);
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads an XML file.
	 * @param xml the file
	 * @return its root element
	 * @throws Exception if the file cannot be read or parsed
	 */
	public static ConfigurationElement load(File xml) throws Exception
	{
		return new ConfigurationElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement());
	}

	/**
	 * @param name the attribute name
	 * @return the attribute's value, or null when the element has no such attribute
	 */
	public String getAttribute(String name)
	{
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * Sets an attribute.
	 * @param name the attribute name
	 * @param value its value
	 */
	public void setAttribute(String name, String value)
	{
		element.setAttribute(name, value);
	}

	/**
	 * @param name the child element name
	 * @return the first child element of that name, or null
	 */
	public ConfigurationElement getChild(String name)
	{
		List<ConfigurationElement> children = getChildren(name);
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * @param name the child element name
	 * @return the child elements of that name, in document order
	 */
	public List<ConfigurationElement> getChildren(String name)
	{
		List<ConfigurationElement> result = new ArrayList<ConfigurationElement>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && ((Element) node).getTagName().equals(name))
			{
				result.add(new ConfigurationElement((Element) node));
			}
		}
		return result;
	}
}
