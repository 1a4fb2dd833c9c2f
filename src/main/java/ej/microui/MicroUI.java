package ej.microui;

/**
 * The MicroUI instance, which reports the errors thrown while handling events.
 */
public class MicroUI {
	/**
	 * The one MicroUI instance.
	 */
	public static final MicroUI MicroUI = new MicroUI();

	/**
	 * Reports the specified error to the uncaught exception handler of the current thread, or prints its stack trace
	 * when there is none.
	 *
	 * @param e
	 *            the error to report.
	 */
	public void errorLog(Throwable e) {
		Thread.UncaughtExceptionHandler handler = MicroUIPump.getUncaughtExceptionHandler();
		if (handler == null) {
			e.printStackTrace();
		} else {
			handler.uncaughtException(Thread.currentThread(), e);
		}
	}
}
