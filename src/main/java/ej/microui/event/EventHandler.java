package ej.microui.event;

/**
 * Handles the MicroUI events.
 */
public interface EventHandler {
	/**
	 * Handles the specified event.
	 *
	 * @param event
	 *            the event to handle.
	 * @return true if the event has been handled.
	 */
	boolean handleEvent(int event);
}
