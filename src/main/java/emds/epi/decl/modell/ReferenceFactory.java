package emds.epi.decl.modell;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;

/**
 * Builds qualified names of model elements.
 */
public final class ReferenceFactory
{
	private ReferenceFactory()
	{
	}

	/**
	 * Builds a qualified name whose namespace identifies scenario, type and ID and whose local
	 * part is the local name. Distinct arguments give distinct names; null parts are allowed.
	 *
	 * @param scenarioID the scenario ID
	 * @param typeName the type name
	 * @param id the element ID
	 * @param localName the local name
	 * @return the qualified name
	 */
	public static QName buildQualifiedName(String scenarioID, String typeName, long id, String localName)
	{
		String namespace = "urn:epi:" + encode(scenarioID) + "/" + encode(typeName) + "/" + id + (localName == null ? "/-" : "");
		return new QName(namespace, localName == null ? "" : localName);
	}

	/**
	 * Encodes a part so that it holds no '/' and null differs from every string.
	 */
	private static String encode(String part)
	{
		return part == null ? "" : "=" + URLEncoder.encode(part, StandardCharsets.UTF_8);
	}
}
