package jex;

import java.io.FileInputStream;
import java.util.Properties;

// The settings file, key=value lines.

class Jexconf {

	static Properties props = new Properties();

	public static void load(String file) {
		try {
			FileInputStream fis = new FileInputStream(file);
			props.load(fis);
			fis.close();
		} catch (Exception e) {
			// A missing or unreadable file is only reported; keys loaded before stay.
			System.err.println("Jexconf: " + e);
		}
	}

	/** The value, or the string "null" when the key is unset. */
	public static String getProp(String key) {
		return String.valueOf(props.getProperty(key));
	}
}
