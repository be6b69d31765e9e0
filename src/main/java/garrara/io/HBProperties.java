/*
 * Adds typed convenience methods over java.util.Properties, which stores only strings.
 */
package garrara.io;

import java.util.Properties;

/**
 * Properties with boolean values ("true"/"false") and a setter that removes a key for a null value.
 */
public class HBProperties extends Properties {
	/**
	 * The stored value read as a boolean ("true" in any case), or def when the key is missing.
	 */
	public boolean getProperty(String key, boolean def) {
		String value = getProperty(key);
		// Trimmed and case-blind, so " TRUE " reads true, while other stored text such as "yes"
		// reads false, not def.
		return value == null ? def : "true".equalsIgnoreCase(value.trim());
	}
	
	public void setProperty(String key, boolean value) {
		setProperty(key, String.valueOf(value));
	}
	
	/**
	 * A null value removes the key, so a later read gives the reader's default.
	 */
	public void setPropertyWithNullCheck(String key, String value) {
		// Properties is a Hashtable, which throws NullPointerException on a null value.
		if (value == null) {
			remove(key);
		}
		else {
			setProperty(key, value);
		}
	}
}
