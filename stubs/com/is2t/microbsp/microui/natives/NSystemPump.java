/*
 * Stand-in for the device's platform: the native event queue, which the device gives, held here in memory as a bounded
 * FIFO of ints.
 */
package com.is2t.microbsp.microui.natives;

import java.util.ArrayDeque;

/**
 * The native event queue.
 */
public class NSystemPump {
	/**
	 * How many events the queue holds.
	 */
	private static final int CAPACITY = 100;

	/**
	 * The stop-pump event: type 6, data 0.
	 */
	private static final int STOP_PUMP_EVENT = 6 << 24;

	/**
	 * The queued events.
	 */
	private static final ArrayDeque<Integer> QUEUE = new ArrayDeque<>();

	/**
	 * Tells that the next read returns the stop-pump event.
	 */
	private static boolean interrupted;

	/**
	 * Private constructor: only static methods.
	 */
	private NSystemPump() {
	}

	/**
	 * Empties the queue and forgets any interrupt.
	 */
	public static synchronized void initialize() {
		QUEUE.clear();
		interrupted = false;
	}

	/**
	 * Starts the queue: nothing to do, since it is ready once initialized.
	 */
	public static void start() {
	}

	/**
	 * Reads the next event, blocking until one is there or an interrupt comes.
	 *
	 * @return the event, or the stop-pump event after an interrupt.
	 * @throws InterruptedException
	 *             if the reading thread is interrupted.
	 */
	public static synchronized int read() throws InterruptedException {
		while (!interrupted && QUEUE.isEmpty()) {
			NSystemPump.class.wait();
		}
		if (interrupted) {
			interrupted = false;
			return STOP_PUMP_EVENT;
		}
		return QUEUE.poll().intValue();
	}

	/**
	 * Adds an event to the queue.
	 *
	 * @param event
	 *            the event to add.
	 * @return false if the queue is full.
	 */
	public static synchronized boolean add(int event) {
		if (QUEUE.size() == CAPACITY) {
			return false;
		}
		QUEUE.add(Integer.valueOf(event));
		NSystemPump.class.notifyAll();
		return true;
	}

	/**
	 * Makes the blocked, or else the next, read return the stop-pump event.
	 */
	public static synchronized void interrupt() {
		interrupted = true;
		NSystemPump.class.notifyAll();
	}

	/**
	 * Empties the queue.
	 */
	public static synchronized void clearQueue() {
		QUEUE.clear();
	}
}
