package com.bravetro.dir.util;

public final class StringHelper {
	
	/**
	 * Returns true for null or "".
	 */
	public static boolean isEmpty(String text) {
		// Whitespace counts as text: " " is not empty.
		return text == null || text.length() == 0;
	}
}
