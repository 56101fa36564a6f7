package emds.util;

import emds.epi.decl.monitor.OrcDriver;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The drivers the editors offer, read from <code>emds/util/drivers.xml</code> on the class path:
 * <code>&lt;drivers&gt;&lt;</code><i>kind</i><code>&gt;&lt;driver name=".." class=".." ..&gt;&lt;property name=".." value=".."/&gt;</code>.
 */
public final class OrcDriverFactory
{
	private static final OrcDriverFactory INSTANCE = new OrcDriverFactory();

	private OrcDriverFactory()
	{
	}

	/**
	 * @return the factory
	 */
	public static OrcDriverFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Reads the drivers of a kind; each call returns new drivers with their own maps.
	 * 
	 * @param kind
	 *            "database" or "jms"
	 * @return the drivers in file order; none when the kind is unknown or the file cannot be read
	 */
	public OrcDriver[] getDrivers(String kind)
	{
		List<OrcDriver> drivers = new ArrayList<OrcDriver>();
		try (InputStream in = OrcDriverFactory.class.getResourceAsStream("drivers.xml"))
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Element group : children(root, kind))
			{
				for (Element driver : children(group, "driver"))
				{
					Map<String, String> attributes = new LinkedHashMap<String, String>();
					NamedNodeMap nodes = driver.getAttributes();
					for (int i = 0; i < nodes.getLength(); i++)
					{
						attributes.put(nodes.item(i).getNodeName(), nodes.item(i).getNodeValue());
					}
					String name = attributes.remove("name");
					Map<String, String> properties = new LinkedHashMap<String, String>();
					for (Element property : children(driver, "property"))
					{
						properties.put(property.getAttribute("name"), property.getAttribute("value"));
					}
					drivers.add(new OrcDriver(name, attributes, properties));
				}
			}
		}
		catch (Exception e)
		{
			LogHelper.logError("OrcDriverFactory: failed to read drivers.xml", e);
		}
		return drivers.toArray(new OrcDriver[drivers.size()]);
	}

	private static List<Element> children(Element parent, String name)
	{
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name))
			{
				result.add((Element) nodes.item(i));
			}
		}
		return result;
	}
}
