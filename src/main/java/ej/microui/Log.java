package ej.microui;

import java.util.Arrays;

/**
 * Traces the events executed by the pump, one line on the standard output for each record.
 */
public class Log {
	/**
	 * The one log instance.
	 */
	public static final Log Instance = new Log();

	/**
	 * Records the start of an event.
	 *
	 * @param kind
	 *            the kind of the record.
	 * @param data
	 *            the data of the record.
	 */
	public void recordEvent(int kind, int... data) {
		System.out.println("recordEvent " + kind + " " + Arrays.toString(data)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Records the end of an event.
	 *
	 * @param kind
	 *            the kind of the record.
	 * @param data
	 *            the data of the record.
	 */
	public void recordEventEnd(int kind, int data) {
		System.out.println("recordEventEnd " + kind + " " + data); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
