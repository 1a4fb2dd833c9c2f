/*
 * Stand-in for the device's platform: the pump interface, which the platform's library gives on the device.
 */
package com.is2t.pump;

/**
 * A pump that runs on its own thread.
 */
public interface Pump extends Runnable {
	/**
	 * Gets the thread of the pump.
	 *
	 * @return the pump thread.
	 */
	Thread getThread();

	/**
	 * Sets the priority of the pump thread.
	 *
	 * @param priority
	 *            the priority.
	 */
	void setPriority(int priority);

	/**
	 * Tells whether the pump thread is not running.
	 *
	 * @return true if the pump thread is not alive.
	 */
	boolean isDone();

	/**
	 * Starts the pump thread.
	 */
	void start();

	/**
	 * Stops the pump.
	 */
	void stop();
}
