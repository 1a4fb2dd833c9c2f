package ej.microui;

/**
 * Builds and reads the MicroUI events: the type of an event in its bits 31..24, its data in its bits 23..0.
 */
public class SystemMicroUI {
	/**
	 * Shift of the type in an event.
	 */
	private static final int TYPE_SHIFT = 24;

	/**
	 * Mask of the data in an event.
	 */
	private static final int DATA_MASK = 0xffffff;

	/**
	 * Private constructor: only static methods.
	 */
	private SystemMicroUI() {
	}

	/**
	 * Gets the type of the specified event.
	 *
	 * @param event
	 *            the event.
	 * @return the type of the event.
	 */
	public static int getType(int event) {
		return event >>> TYPE_SHIFT;
	}

	/**
	 * Gets the data of the specified event.
	 *
	 * @param event
	 *            the event.
	 * @return the data of the event.
	 */
	public static int getData(int event) {
		return event & DATA_MASK;
	}

	/**
	 * Builds an event from its type and its data.
	 *
	 * @param type
	 *            the type of the event.
	 * @param data
	 *            the data of the event.
	 * @return the event.
	 */
	public static int buildEvent(int type, int data) {
		return (type << TYPE_SHIFT) | (data & DATA_MASK);
	}
}
