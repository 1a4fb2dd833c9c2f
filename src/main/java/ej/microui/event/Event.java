package ej.microui.event;

import java.util.ArrayList;

import ej.microui.SystemMicroUI;

/**
 * Reads the generator events: the type in bits 31..24, the generator id in bits 23..16 and the data in bits 15..0.
 */
public class Event {
	/**
	 * The registered event generators, each at the index of its id.
	 */
	static final ArrayList<EventGenerator> GENERATORS = new ArrayList<>();

	/**
	 * Shift of the generator id in an event.
	 */
	private static final int GENERATOR_ID_SHIFT = 16;

	/**
	 * Mask of the generator id, once shifted.
	 */
	private static final int GENERATOR_ID_MASK = 0xff;

	/**
	 * Mask of the data in an event.
	 */
	private static final int DATA_MASK = 0xffff;

	/**
	 * Private constructor: only static methods.
	 */
	private Event() {
	}

	/**
	 * Gets the type of the specified event.
	 *
	 * @param event
	 *            the event.
	 * @return the type of the event.
	 */
	public static int getType(int event) {
		return SystemMicroUI.getType(event);
	}

	/**
	 * Gets the id of the generator of the specified event.
	 *
	 * @param event
	 *            the event.
	 * @return the generator id of the event.
	 */
	public static int getGeneratorId(int event) {
		return (event >>> GENERATOR_ID_SHIFT) & GENERATOR_ID_MASK;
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
	 * Gets the registered generator of the specified event.
	 *
	 * @param event
	 *            the event.
	 * @return the generator whose id the event holds.
	 * @throws IllegalArgumentException
	 *             if no generator has that id.
	 */
	public static EventGenerator getGenerator(int event) {
		int id = getGeneratorId(event);
		synchronized (GENERATORS) {
			if (id >= GENERATORS.size()) {
				throw new IllegalArgumentException("No event generator " + id); //$NON-NLS-1$
			}
			return GENERATORS.get(id);
		}
	}
}
