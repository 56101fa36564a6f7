package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.modell.EnvironmentEntry;

import java.net.URL;

/**
 * An entry naming a URL.
 */
public class URLData extends EnvironmentEntry
{
	private static final long serialVersionUID = 1L;

	private URL url;

	/**
	 * @param processScenarioID the ID of the scenario owning the entry
	 * @param id the ID of the entry
	 */
	public URLData(String processScenarioID, long id)
	{
		super(processScenarioID, id);
	}

	/** @return the URL, or null */
	public URL getUrl()
	{
		return url;
	}

	/** @param url the URL */
	public void setUrl(URL url)
	{
		this.url = url;
	}
}
