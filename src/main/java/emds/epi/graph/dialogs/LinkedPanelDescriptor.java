package emds.epi.graph.dialogs;

/**
 * A wizard page that knows its neighbours: the page shown before it and the page shown after it.
 */
public class LinkedPanelDescriptor
{
	private final String id;

	private LinkedPanelDescriptor prev;

	private LinkedPanelDescriptor next;

	/**
	 * Creates a page.
	 *
	 * @param id
	 *            the identifier of the page within its wizard
	 */
	public LinkedPanelDescriptor(String id)
	{
		this.id = id;
	}

	/**
	 * Links the page shown before this one.
	 *
	 * @param prev
	 *            the previous page, null for the first page
	 */
	public void setPrev(LinkedPanelDescriptor prev)
	{
		this.prev = prev;
	}

	/**
	 * Links the page shown after this one.
	 *
	 * @param next
	 *            the next page, null for the last page
	 */
	public void setNext(LinkedPanelDescriptor next)
	{
		this.next = next;
	}
}
