import java.util.concurrent.CountDownLatch;

import ej.microui.MicroUIPump;
import ej.microui.SystemMicroUI;
import ej.microui.event.EventGenerator;
import ej.microui.event.EventHandler;

/**
 * The library's example: a pump whose handler prints each event, fed once with each kind of event, then stopped.
 */
public class PumpExample extends MicroUIPump {
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected EventHandler getPumpHandler() {
		return event -> {
			System.out.println("Handled type " + SystemMicroUI.getType(event) + ", data " //$NON-NLS-1$ //$NON-NLS-2$
					+ SystemMicroUI.getData(event) + " on " + Thread.currentThread().getName()); //$NON-NLS-1$
			return true;
		};
	}

	/**
	 * Runs the example.
	 *
	 * @param args
	 *            not used.
	 * @throws InterruptedException
	 *             if interrupted while waiting for the pump.
	 */
	public static void main(String[] args) throws InterruptedException {
		PumpExample pump = new PumpExample();
		pump.start();
		// The first generator, id 0, takes the events that createAndHandleEvent(type) posts with data 0.
		EventGenerator buttons = new EventGenerator(BUTTON);
		buttons.setEventHandler(pump);
		pump.createAndHandleEvent(COMMAND);
		pump.createAndHandleEvent(STATE);
		pump.createAndHandleEvent(CALLSERIALLY,
				(Runnable) () -> System.out.println("Runnable on " + Thread.currentThread().getName())); //$NON-NLS-1$
		// Native events, as the device posts them: generator id in bits 23..16, data in bits 15..0.
		pump.handleEvent(SystemMicroUI.buildEvent(EVENT_NATIVE, buttons.getId() << 16 | 42));
		pump.handleEvent(SystemMicroUI.buildEvent(EVENT_NATIVE, 200 << 16)); // No generator 200: dropped.
		pump.createAndHandleEvent(CALLSERIALLY, (Runnable) () -> {
			throw new IllegalStateException("Thrown by a runnable"); //$NON-NLS-1$
		});
		CountDownLatch done = new CountDownLatch(1);
		pump.createAndHandleEvent(CALLSERIALLY, (Runnable) () -> {
			System.out.println("Runnable after the error"); //$NON-NLS-1$
			done.countDown();
		});
		done.await();
		pump.stop();
		pump.getThread().join();
		System.out.println("Pump stopped: " + pump.isDone()); //$NON-NLS-1$
	}
}
