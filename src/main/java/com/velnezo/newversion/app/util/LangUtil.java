package com.velnezo.newversion.app.util;

/**
 * Blank checks for input values.
 */
public class LangUtil {

	/**
	 * True for null and for a value whose text is empty or only whitespace.
	 */
	public static boolean isBlank(Object value) {
		return value == null || value.toString().trim().length() == 0;
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}
}
