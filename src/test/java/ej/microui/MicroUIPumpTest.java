package ej.microui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import ej.microui.event.EventGenerator;
import ej.microui.event.EventHandler;

/**
 * Tests {@link MicroUIPump}, with a pump of its own for each test.
 */
public class MicroUIPumpTest {
	/**
	 * A pump whose handler keeps the events it handles.
	 */
	static class TestPump extends MicroUIPump {
		/**
		 * The handled events.
		 */
		final BlockingQueue<Integer> events = new LinkedBlockingQueue<>();

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected EventHandler getPumpHandler() {
			return event -> this.events.add(Integer.valueOf(event));
		}
	}

	/**
	 * The pump of the test.
	 */
	private MicroUIPump pump;

	/**
	 * Stops the pump of the test and waits for its end.
	 */
	@After
	public void stopPump() throws InterruptedException {
		System.clearProperty("core.trace.enabled");
		this.pump.stop();
		this.pump.getThread().join(5000);
		assertTrue(this.pump.isDone());
	}

	/**
	 * Starts a test pump.
	 *
	 * @return the pump.
	 */
	private TestPump start() {
		TestPump testPump = new TestPump();
		this.pump = testPump;
		testPump.start();
		return testPump;
	}

	/**
	 * Waits until the pump has executed every event posted before.
	 */
	private void sync() throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		this.pump.createAndHandleEvent(MicroUIPump.CALLSERIALLY, (Runnable) latch::countDown);
		assertTrue(latch.await(5, TimeUnit.SECONDS));
	}

	/**
	 * Takes the next handled event.
	 *
	 * @param testPump
	 *            the pump.
	 * @return the event.
	 */
	private static int next(TestPump testPump) throws InterruptedException {
		Integer event = testPump.events.poll(5, TimeUnit.SECONDS);
		assertTrue(event != null);
		return event.intValue();
	}

	/**
	 * The pump runs on thread UIPump at the constant priority, and stop() ends it.
	 */
	@Test
	public void startAndStop() throws InterruptedException {
		start();
		assertEquals("UIPump", this.pump.getThread().getName());
		assertEquals(5, this.pump.getThread().getPriority());
		assertFalse(this.pump.isDone());
	}

	/**
	 * Each type reaches the pump handler, a generator event through its generator's handler; the base pump,
	 * with no handler, discards events.
	 */
	@Test
	public void dispatchByType() throws InterruptedException {
		TestPump testPump = start();
		EventGenerator generator = new EventGenerator(MicroUIPump.COMMAND);
		generator.setEventHandler(testPump);
		for (int type : new int[] { MicroUIPump.COMMAND, MicroUIPump.BUTTON, MicroUIPump.POINTER, MicroUIPump.STATE, 9 }) {
			int event = SystemMicroUI.buildEvent(type, generator.getId() << 16);
			testPump.handleEvent(event);
			assertEquals(event, next(testPump));
		}
		BlockingQueue<Integer> other = new LinkedBlockingQueue<>();
		generator.setEventHandler(event -> other.add(Integer.valueOf(event)));
		int event = SystemMicroUI.buildEvent(MicroUIPump.STATE, generator.getId() << 16 | 5);
		testPump.handleEvent(event);
		assertEquals(Integer.valueOf(event), other.poll(5, TimeUnit.SECONDS));
		stopPump();

		this.pump = new MicroUIPump();
		generator.setEventHandler(this.pump);
		BlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();
		this.pump.getThread().setUncaughtExceptionHandler((thread, e) -> errors.add(e));
		this.pump.start();
		this.pump.handleEvent(event);
		sync();
		assertTrue(errors.isEmpty());
	}

	/**
	 * A runnable runs on the pump thread; the data slots are reused, and grown one at a time.
	 */
	@Test
	public void callSerially() throws InterruptedException {
		TestPump testPump = start();
		BlockingQueue<Thread> threads = new LinkedBlockingQueue<>();
		testPump.createAndHandleEvent(MicroUIPump.CALLSERIALLY, (Runnable) () -> threads.add(Thread.currentThread()));
		assertSame(testPump.getThread(), threads.poll(5, TimeUnit.SECONDS));

		assertEquals(0, testPump.storeEventData("a"));
		assertEquals(1, testPump.storeEventData("b"));
		assertEquals(2, testPump.storeEventData("c"));
		assertEquals(3, MicroUIPump.eventsData.length);
		assertEquals("b", testPump.readEventData(1));
		assertEquals("b", testPump.getEventData(1));
		assertNull(testPump.readEventData(1));
		assertEquals(1, testPump.storeEventData("d"));
		assertEquals(3, MicroUIPump.eventsData.length);
	}

	/**
	 * A native event is converted by its generator, for the pump handler or the generator's own; one naming
	 * no generator is dropped.
	 */
	@Test
	public void convertNativeEvents() throws InterruptedException {
		TestPump testPump = start();
		EventGenerator toPump = new EventGenerator(MicroUIPump.BUTTON);
		toPump.setEventHandler(testPump);
		EventGenerator toOther = new EventGenerator(MicroUIPump.POINTER);
		BlockingQueue<Integer> other = new LinkedBlockingQueue<>();
		toOther.setEventHandler(event -> other.add(Integer.valueOf(event)));

		testPump.handleEvent(SystemMicroUI.buildEvent(MicroUIPump.EVENT_NATIVE, toPump.getId() << 16 | 42));
		assertEquals(SystemMicroUI.buildEvent(MicroUIPump.BUTTON, toPump.getId() << 16 | 42), next(testPump));
		testPump.handleEvent(SystemMicroUI.buildEvent(MicroUIPump.EVENT_NATIVE, toOther.getId() << 16 | 7));
		assertEquals(Integer.valueOf(SystemMicroUI.buildEvent(MicroUIPump.POINTER, toOther.getId() << 16 | 7)),
				other.poll(5, TimeUnit.SECONDS));

		testPump.handleEvent(SystemMicroUI.buildEvent(MicroUIPump.EVENT_NATIVE, 255 << 16));
		sync();
		assertTrue(testPump.events.isEmpty());
	}

	/**
	 * An error thrown by an event reaches the pump thread's uncaught exception handler, and the pump goes on.
	 */
	@Test
	public void errorInHandler() throws InterruptedException {
		TestPump testPump = start();
		BlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();
		testPump.getThread().setUncaughtExceptionHandler((thread, e) -> errors.add(e));
		RuntimeException error = new RuntimeException();
		testPump.createAndHandleEvent(MicroUIPump.CALLSERIALLY, (Runnable) () -> {
			throw error;
		});
		testPump.createAndHandleEvent(9);
		assertSame(error, errors.poll(5, TimeUnit.SECONDS));
		assertEquals(SystemMicroUI.buildEvent(9, 0), next(testPump));
	}

	/**
	 * A full queue refuses an event with error -9, and the data slot taken for it is freed.
	 */
	@Test
	public void fullQueue() {
		this.pump = new TestPump();
		try {
			while (true) {
				this.pump.createAndHandleEvent(MicroUIPump.COMMAND);
			}
		} catch (MicroUIException e) {
			assertTrue(e.getMessage().contains("-9"));
		}
		try {
			this.pump.createAndHandleEvent(MicroUIPump.CALLSERIALLY, "data");
			fail();
		} catch (MicroUIException e) {
			assertNull(MicroUIPump.eventsData[0]);
		}
	}

	/**
	 * Clearing the queue drops the queued events and every stored data.
	 */
	@Test
	public void clearQueue() throws InterruptedException {
		TestPump testPump = new TestPump();
		this.pump = testPump;
		testPump.createAndHandleEvent(9);
		testPump.createAndHandleEvent(MicroUIPump.CALLSERIALLY, "data");
		testPump.clearQueue();
		assertNull(MicroUIPump.eventsData[0]);
		testPump.start();
		testPump.createAndHandleEvent(10);
		assertEquals(SystemMicroUI.buildEvent(10, 0), next(testPump));
		assertTrue(testPump.events.isEmpty());
	}

	/**
	 * With the trace enabled, each executed event is recorded by kind; with it disabled, nothing is.
	 */
	@Test
	public void trace() throws InterruptedException {
		start();
		EventGenerator generator = new EventGenerator(MicroUIPump.STATE);
		int command = SystemMicroUI.buildEvent(MicroUIPump.COMMAND, generator.getId() << 16);
		int dropped = SystemMicroUI.buildEvent(MicroUIPump.DROP_EVENT, 3);
		int input = SystemMicroUI.buildEvent(MicroUIPump.EVENT_NATIVE, generator.getId() << 16);
		int unknown = SystemMicroUI.buildEvent(MicroUIPump.EVENT_NATIVE, 255 << 16);
		int other = SystemMicroUI.buildEvent(9, 0);
		PrintStream out = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		System.setOut(new PrintStream(trace, true));
		try {
			this.pump.handleEvent(command);
			sync();
			System.setProperty("core.trace.enabled", "true");
			this.pump.handleEvent(command);
			this.pump.handleEvent(dropped);
			this.pump.handleEvent(input);
			this.pump.handleEvent(unknown);
			this.pump.handleEvent(other);
			sync();
		} finally {
			System.setOut(out);
		}
		assertEquals(String.format("recordEvent 0 [0, %d, 0]%nrecordEventEnd 0 0%nrecordEvent 1 [%d]%n"
				+ "recordEvent 2 [3, %d, %d]%nrecordEventEnd 2 3%nrecordEvent 1 [%d]%nrecordEvent 4 [%d]%n"
				+ "recordEventEnd 4 %d%n", generator.getId(), dropped, generator.getId(), input, unknown, other, other),
				trace.toString());
	}
}
