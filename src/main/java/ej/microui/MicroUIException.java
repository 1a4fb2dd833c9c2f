package ej.microui;

/**
 * Thrown when MicroUI fails, with the code of the error.
 */
public class MicroUIException extends RuntimeException {
	/**
	 * Serialization version.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 *
	 * @param errorCode
	 *            the code of the error.
	 */
	public MicroUIException(int errorCode) {
		super("MicroUI error " + errorCode); //$NON-NLS-1$
	}
}
