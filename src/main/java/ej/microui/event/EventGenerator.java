package ej.microui.event;

import ej.annotation.Nullable;
import ej.microui.MicroUIPump;
import ej.microui.SystemMicroUI;

/**
 * Generates the events of one type: converts the native events that name it into events of its type and gives them
 * to its event handler.
 */
public class EventGenerator {
	/**
	 * The type of the generated events.
	 */
	private final int eventType;

	/**
	 * The id of this generator.
	 */
	private final int id;

	/**
	 * The handler of the generated events.
	 */
	@Nullable
	private EventHandler eventHandler;

	/**
	 * Creates a generator and registers it with the next id.
	 *
	 * @param eventType
	 *            the type of the generated events.
	 */
	public EventGenerator(int eventType) {
		this.eventType = eventType;
		synchronized (Event.GENERATORS) {
			this.id = Event.GENERATORS.size();
			Event.GENERATORS.add(this);
		}
	}

	/**
	 * Gets the id of this generator.
	 *
	 * @return the id.
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * Gets the type of the generated events.
	 *
	 * @return the event type.
	 */
	public int getEventType() {
		return this.eventType;
	}

	/**
	 * Gets the handler of the generated events.
	 *
	 * @return the event handler or null if none.
	 */
	@Nullable
	public EventHandler getEventHandler() {
		return this.eventHandler;
	}

	/**
	 * Sets the handler of the generated events.
	 *
	 * @param eventHandler
	 *            the event handler.
	 */
	public void setEventHandler(@Nullable EventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	/**
	 * Converts the specified native event into an event of this generator's type, keeping its generator id and data,
	 * and gives it to the specified handler.
	 *
	 * @param pump
	 *            the pump that read the native event.
	 * @param event
	 *            the native event.
	 * @param handler
	 *            the handler of the converted event.
	 * @throws InterruptedException
	 *             if a listener thread is interrupted.
	 */
	public void convert(MicroUIPump pump, int event, @Nullable EventHandler handler) throws InterruptedException {
		MicroUIPump.callHandler(SystemMicroUI.buildEvent(this.eventType, SystemMicroUI.getData(event)), handler);
	}
}
