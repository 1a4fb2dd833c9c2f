/*
 * Stand-in for the device's platform: the constants that the platform fixes at build time, read here at run time.
 */
package ej.bon;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Gives a constant: the system property of its name, else its value in the constants file on the class path.
 */
public class Constants {
	/**
	 * The constants file that the main code ships.
	 */
	private static final Properties FILE = new Properties();

	static {
		try (InputStream in = Constants.class.getResourceAsStream("/microui.constants.list")) { //$NON-NLS-1$
			FILE.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Private constructor: only static methods.
	 */
	private Constants() {
	}

	/**
	 * Gets a boolean constant.
	 *
	 * @param name
	 *            the name of the constant.
	 * @return its value, false if it is undefined.
	 */
	public static boolean getBoolean(String name) {
		return Boolean.parseBoolean(System.getProperty(name, FILE.getProperty(name)));
	}

	/**
	 * Gets an int constant.
	 *
	 * @param name
	 *            the name of the constant.
	 * @return its value.
	 * @throws NumberFormatException
	 *             if it is undefined or not an int.
	 */
	public static int getInt(String name) {
		return Integer.parseInt(System.getProperty(name, FILE.getProperty(name)));
	}
}
