package emds.util;

import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.event.EventAction;
import emds.epi.decl.server.event.EventSource;
import emds.epi.decl.server.event.EventType;

/**
 * Raises runtime events. An event is written to the runtime log ({@link LogHelper}) with its type,
 * source, action, context and the failure it reports.
 */
public final class EventHelper
{
	private EventHelper()
	{
	}

	/**
	 * Raises an event that reports an exception.
	 * 
	 * @param type
	 *            the event type
	 * @param source
	 *            the kind of element that raises the event
	 * @param action
	 *            the action the event asks for
	 * @param message
	 *            what happened
	 * @param context
	 *            where it happened, from {@link #createScenarioContext}
	 * @param detail
	 *            the failure, from {@link #createFromThrowable}
	 */
	public static void logException(EventType type, EventSource source, EventAction action, String message,
			String context, String detail)
	{
		LogHelper.logError("Event " + type + " from " + source + " (action " + action + "): " + message + " ["
				+ context + "] " + detail, null);
	}

	/**
	 * Describes the place of an event inside a process scenario.
	 * 
	 * @param name
	 *            the name of the element
	 * @param processScenarioID
	 *            the scenario the element belongs to
	 * @param elementContext
	 *            the element, from {@link #createElementContext}
	 * @param parentContext
	 *            the context around it, or null
	 * @return the context text
	 */
	public static String createScenarioContext(String name, String processScenarioID, String elementContext,
			String parentContext)
	{
		return "scenario " + processScenarioID + ", element " + name + " (" + elementContext + ")"
				+ (parentContext == null ? "" : ", in " + parentContext);
	}

	/**
	 * Describes a model element by its reference.
	 * 
	 * @param reference
	 *            the reference of the element
	 * @return type name and id of the element
	 */
	public static String createElementContext(Reference<?> reference)
	{
		return reference.getTypeName() + "#" + reference.getID();
	}

	/**
	 * Describes a failure with the chain of its causes.
	 * 
	 * @param name
	 *            the name of the element that failed
	 * @param cause
	 *            the failure
	 * @return the failure text
	 */
	public static String createFromThrowable(String name, Throwable cause)
	{
		StringBuilder text = new StringBuilder(name).append(": ").append(cause);
		for (Throwable t = cause.getCause(); t != null; t = t.getCause())
		{
			text.append("; caused by ").append(t);
		}
		return text.toString();
	}
}
