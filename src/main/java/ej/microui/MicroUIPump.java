package ej.microui;

import com.is2t.microbsp.microui.natives.NSystemPump;
import com.is2t.pump.Pump;

import ej.annotation.Nullable;
import ej.bon.Constants;
import ej.microui.event.Event;
import ej.microui.event.EventGenerator;
import ej.microui.event.EventHandler;

/**
 * A pump used to process the MicroUI events. It reads the events from the native pump and handles them by calling the
 * registered {@link EventHandler}. The priority of the pump can be set.
 */
public class MicroUIPump implements Pump, EventHandler {
	/**
	 * Id for the event type command.
	 */
	public static final int COMMAND = 0;

	/**
	 * Id for the event type button.
	 */
	public static final int BUTTON = 1;

	/**
	 * Id for the event type pointer.
	 */
	public static final int POINTER = 2;

	/**
	 * Id for the event type state.
	 */
	public static final int STATE = 3;

	/**
	 * Id for the event type that drops the event content.
	 */
	protected static final int DROP_EVENT = 4;

	/**
	 * Id for the event type that calls a {@link Runnable}.
	 */
	public static final int CALLSERIALLY = 5;

	/**
	 * Id for the event type that stops the pump.
	 */
	protected static final int STOP_PUMP = 6;

	/**
	 * Id for the event type that redirects to an input event.
	 */
	protected static final int EVENT_NATIVE = 7;

	/**
	 * No current log.
	 */
	private static final int NO_CURRENT_LOG = -1;

	/**
	 * Initial Array Size.
	 */
	private static final int INITIAL_EVENTS_DATA_ARRAY_SIZE = 1;

	/**
	 * The pump thread.
	 */
	private final Thread thread;

	/**
	 * Indicates that the pump is running.
	 */
	private volatile boolean isRunning;

	/**
	 * Constructor.
	 */
	public MicroUIPump() {
		this.isRunning = true;
		this.thread = new Thread(this, "UIPump"); //$NON-NLS-1$
		this.log = NO_CURRENT_LOG;
		// Starts with one slot; storeEventData grows it as needed.
		this.eventsData = new Object[INITIAL_EVENTS_DATA_ARRAY_SIZE];
		NSystemPump.initialize();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Thread getThread() {
		return this.thread;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPriority(int priority) {
		this.thread.setPriority(priority);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDone() {
		// Also true before start, since the thread is not yet alive.
		return !this.thread.isAlive();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start() {
		// Overrides any priority set through setPriority before start.
		this.thread.setPriority(Constants.getInt("com.microej.library.microui.pump.priority")); //$NON-NLS-1$
		this.thread.start();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop() {
		this.isRunning = false;
		// isRunning is cleared before the interrupt, so when the blocked read returns the loop
		// condition already sees false.
		NSystemPump.interrupt();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		NSystemPump.start();
		while (this.isRunning) {
			try {
				int event = read();
				execute(event, SystemMicroUI.getType(event));
			} catch (Throwable e) {
				// Handle the error
				try {
					// A failure in error handling is swallowed so the pump thread keeps running.
					handleError(e);
				} catch (Throwable t) {
					// Nothing more to do
				}
			} finally {
				// Runs even when the event threw, so every traced event gets its end record. The
				// log is then reset so untraced events record no end.
				executeDone();
			}
		}
	}

	/**
	 * Executes (performs) the specified event.
	 *
	 * @param event
	 *            the event to execute.
	 * @param eventType
	 *            the type of the event to execute.
	 * @throws InterruptedException
	 *             if a listener thread is interrupted.
	 */
	private void execute(int event, int eventType) throws InterruptedException {
		// MicroBSP Event Generator Event
		switch (eventType) {
		case COMMAND:
		case POINTER:
		case BUTTON:
		case STATE:
			executeEventGeneratorEvent(event);
			break;

		// The runnable is taken out with getEventData, which frees its slot before the runnable
		// runs.
		case CALLSERIALLY:
			// Call the runnable
			((Runnable) getEventData(event)).run();
			break;

		case DROP_EVENT:
			dropEvent(event);
			break;

		case EVENT_NATIVE:
			executeInputEvent(event);
			break;

		// Expected only after stop() has cleared isRunning, so the loop ends after this iteration.
		case STOP_PUMP:
			executeStopEvent();
			return;
		default:
			executeEvent(event, eventType);
			break;
		}

	}

	/**
	 * Performs the specified event by calling the pump handler.
	 *
	 * @param event
	 *            the event to execute.
	 * @param eventType
	 *            the type of the event to execute.
	 * @throws InterruptedException
	 *             if a listener thread is interrupted.
	 */
	protected void executeEvent(int event, int eventType) throws InterruptedException {
		if (Constants.getBoolean("core.trace.enabled")) { //$NON-NLS-1$
			// Trace the execution by the pump.
			this.log = 4;
			this.logData = event;
			Log.Instance.recordEvent(this.log, this.logData);
		}
		callHandler(event, getPumpHandler());
	}

	/**
	 * Gets the pump handler.
	 *
	 * @return the pump handler or null if none.
	 */
	protected EventHandler getPumpHandler() {
		// With no handler, callHandler ignores every event routed here.
		return null;
	}

	/**
	 * Post execution if needed.
	 */
	protected void executeDone() {
		if (Constants.getBoolean("core.trace.enabled") && this.log != NO_CURRENT_LOG) { //$NON-NLS-1$
			Log.Instance.recordEventEnd(this.log, this.logData);
			this.log = NO_CURRENT_LOG;
		}
	}

	/**
	 * Handles an error thrown while executing an event by logging it.
	 *
	 * @param e
	 *            the error to handle.
	 */
	protected void handleError(Throwable e) {
		MicroUI.MicroUI.errorLog(e);
	}

	/**
	 * Reads the next event from the native pump.
	 * <p>
	 * Waiting for an event can take a long time (when the user doesn't do anything on the touchscreen for example).
	 * {@link #stop()} interrupts the native pump to unblock it.
	 * </p>
	 *
	 * @return an event when available.
	 * @throws InterruptedException
	 *             if the thread is interrupted.
	 */
	public int read() throws InterruptedException {
		// Only the pump thread may read from the native pump.
		assert Thread.currentThread() == this.thread;

		return NSystemPump.read();
	}

	/**
	 * Fixes the specified {@link EventHandler}.
	 * <p>
	 * Returns the pump handler if the specified handler is this pump, otherwise the specified value as is.
	 *
	 * @param eventHandler
	 *            the event handler to fix.
	 * @return the fixed value.
	 */
	@Nullable
	private EventHandler fixEventHandler(@Nullable EventHandler eventHandler) {
		// Returning this pump would re-post the converted event into the native queue (see
		// handleEvent), so the pump handler is used instead.
		return eventHandler == this ? getPumpHandler() : eventHandler;
	}

	/**
	 * Executes the specified stop pump event.
	 */
	protected void executeStopEvent() {
		// To be overridden if needed.
		assert !this.isRunning;
	}

	/**
	 * Executes the specified event generator event.
	 *
	 * @param event
	 *            the event to execute.
	 */
	private void executeEventGeneratorEvent(int event) {
		// An IllegalArgumentException while handling is not propagated; the event is traced as
		// dropped instead.
		try {
			if (Constants.getBoolean("core.trace.enabled")) { //$NON-NLS-1$
				this.log = 0;
				this.logData = Event.getType(event);
				Log.Instance.recordEvent(this.log, this.logData, Event.getGeneratorId(event), Event.getData(event));
			}
			// Call Handler
			callHandler(event, fixEventHandler(Event.getGenerator(event).getEventHandler()));
		} catch (IllegalArgumentException e) {
			// Ignore the error.
			dropEvent(event);
		}

	}

	/**
	 * Executes the specified input event.
	 *
	 * @param event
	 *            the input event to execute.
	 * @throws InterruptedException
	 *             if a listener thread is interrupted.
	 */
	protected void executeInputEvent(int event) throws InterruptedException {
		/*
		 * Convert the event to a standardized one.
		 */
		try {
			EventGenerator converter = Event.getGenerator(event);
			EventHandler handler = fixEventHandler(converter.getEventHandler());
			if (Constants.getBoolean("core.trace.enabled")) { //$NON-NLS-1$
				this.log = 2;
				this.logData = converter.getEventType();
				Log.Instance.recordEvent(this.log, this.logData, converter.getId(), event);
			}
			converter.convert(this, event, handler);
		} catch (IllegalArgumentException e) {
			// Ignore the error.
			dropEvent(event);
		}
	}

	/**
	 * Drop event and trace it.
	 *
	 * @param event
	 *            the event to drop.
	 */
	private void dropEvent(int event) {
		if (Constants.getBoolean("core.trace.enabled")) { //$NON-NLS-1$
			Log.Instance.recordEvent(1, event);
		}
	}

	/**
	 * Calls the specified event handler to handle the specified event.
	 *
	 * @param event
	 *            the event to handle.
	 * @param eventHandler
	 *            the event handler.
	 */
	public static void callHandler(int event, @Nullable EventHandler eventHandler) {
		// Catch null pointer exceptions in order to avoid checking the handler on each event.
		try {
			// A null handler throws here and is ignored, so the event is silently discarded. A
			// NullPointerException raised inside a non-null handler is rethrown.
			eventHandler.handleEvent(event);
		} catch (NullPointerException e) {
			// Rethrow unless the exception is due to a null event handler
			if (eventHandler != null) {
				throw e;
			}
		}
	}

	/**
	 * Events data, associated to an integer data.
	 */
	protected static Object[] eventsData;

	/**
	 * Tells the index of the next slot to look for.
	 */
	private int nextEventsDataIndex;

	/**
	 * Returns the event data for the specified event.
	 *
	 * @param event
	 *            the event.
	 * @return internal data of the event.
	 */
	protected synchronized Object getEventData(int event) {
		int index = SystemMicroUI.getData(event);
		Object eventData = eventsData[index];
		// Clearing the slot lets storeEventData reuse it and drops the reference. Each stored
		// datum is meant to be consumed once through this method.
		eventsData[index] = null;
		return eventData;
	}

	/**
	 * Returns the event data for the specified event.
	 * <p>
	 * Contrary to {@link #getEventData(int)}, this method will not clear the reference in {@link #eventsData} after the
	 * reading.
	 *
	 * @param event
	 *            the event.
	 * @return internal data of the event.
	 */
	protected synchronized Object readEventData(int event) {
		return eventsData[SystemMicroUI.getData(event)];
	}

	/**
	 * Stores the specified event data.
	 * <p>
	 * The stored value will be cleared after the reading in {@link #getEventData(int)}.
	 *
	 * @param data
	 *            the event data to store.
	 * @return the index of the stored event data.
	 */
	protected int storeEventData(Object data) {
		// Look for an empty slot
		if (this.eventsData[this.nextEventsDataIndex] != null) {
			// Only scans when the hinted slot is taken; a free hinted slot is used directly.
			Object[] array = this.eventsData;
			int length = array.length;
			// Preset to length, so if the scan finds no free slot, the test below sees the array
			// as full.
			this.nextEventsDataIndex = length;
			for (int i = 0; i < length; i++) {
				if (array[i] == null) {
					this.nextEventsDataIndex = i;
					break;
				}
			}
			// No empty slot, creates a new bigger array
			if (this.nextEventsDataIndex == length) {
				// The array only ever grows, one slot at a time. For example, a full array of
				// length 1 becomes length 2, the data goes into index 1, and the hint becomes (1 +
				// 1) % 2 = 0.
				this.eventsData = new Object[length + 1];
				System.arraycopy(array, 0, this.eventsData, 0, length);
				this.nextEventsDataIndex = length;
			}
		}
		int index = this.nextEventsDataIndex;
		this.eventsData[index] = data;
		// Wraps to 0 after the last slot, so the next store checks slot 0 first. For example, with
		// length 3, storing at index 2 sets the hint to 0.
		this.nextEventsDataIndex = (index + 1) % this.eventsData.length;
		return index;
	}

	/**
	 * Clears the queue of events.
	 * <p>
	 * <b>Warning:</b> use with extreme care.
	 */
	public synchronized void clearQueue() {
		// Clear the native event queue
		NSystemPump.clearQueue();
		// Clear all data
		for (int i = this.eventsData.length; --i >= 0;) {
			this.eventsData[i] = null;
		}
		// The next store starts looking at slot 0.
		this.nextEventsDataIndex = 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean handleEvent(int event) {
		if (NSystemPump.add(event)) {
			return true;
		}
		// The native queue refused the event, which is reported as error -9.
		throw new MicroUIException(-9);
	}

	/**
	 * Sends the specified event to the pump.
	 *
	 * @param event
	 *            the event to add.
	 */
	public void createAndHandleEvent(int event) {
		// Data index 0 is used for events that carry no payload.
		handleEvent(SystemMicroUI.buildEvent(event, 0));
	}

	/**
	 * Sends the specified event with the specified data to the pump.
	 *
	 * @param event
	 *            the event to add.
	 * @param eventData
	 *            the event data.
	 */
	public synchronized void createAndHandleEvent(int event, Object eventData) {
		// If the native queue rejects the event, the stored data slot is cleared so the payload is
		// not kept.
		try {
			event = createEvent(event, eventData);
			handleEvent(event);
		} catch (MicroUIException e) {
			// Clear event data.
			this.eventsData[SystemMicroUI.getData(event)] = null;
			throw e;
		}
	}

	/**
	 * Creates an event.
	 *
	 * @param event
	 *            the event to send.
	 * @param eventData
	 *            the event data.
	 * @return the event with its data.
	 */
	protected int createEvent(int event, Object eventData) {
		return SystemMicroUI.buildEvent(event, storeEventData(eventData));
	}

	/**
	 * Gets the {@link Thread.UncaughtExceptionHandler} of the current thread, or the default one if the current thread
	 * has none.
	 *
	 * @return the uncaught exception handler, or null if none.
	 */
	@Nullable
	public static Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
		Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
		// Falls back to the default handler when the thread has none.
		return handler == null ? Thread.getDefaultUncaughtExceptionHandler() : handler;
	}

	/**
	 * The last log.
	 */
	protected int log;

	/**
	 * The data associated to the last log.
	 */
	protected int logData;

}
