package emds.epi.impl.services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Test helper: starts the services as the host does, from an XML file holding the given children of
 * <code>&lt;server&gt;</code>, after stopping those a previous test started. A service element the
 * children lack is added empty; the runtime database then is an H2 in-memory database "default".
 */
public final class TestServer
{
	private TestServer()
	{
	}

	/**
	 * @param children the XML elements inside &lt;server&gt;
	 * @throws Exception if a service fails to start
	 */
	public static void start(String children) throws Exception
	{
		ServiceStarter.stop();
		String[] defaults = {"<environmentsettings/>", "<identity/>", "<security/>",
			"<runtimedatabase><database name=\"default\" url=\"jdbc:h2:mem:runtime;DB_CLOSE_DELAY=-1\" user=\"sa\" password=\"\"/></runtimedatabase>"};
		for (String element : defaults)
		{
			if (!children.contains(element.substring(0, element.indexOf('>')).replace("/", "")))
			{
				children += element;
			}
		}
		File xml = File.createTempFile("server", ".xml");
		xml.deleteOnExit();
		Writer out = new OutputStreamWriter(new FileOutputStream(xml), "UTF-8");
		try
		{
			out.write("<server>" + children + "</server>");
		}
		finally
		{
			out.close();
		}
		ServiceStarter.start(xml);
	}
}
