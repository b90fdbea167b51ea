package com.bravetro.dir.util;

import java.util.HashMap;

/**
 * Reads key and value pairs such as "lat=1.5&lon=-2": the text is split on any of the delimiter
 * characters, and the pieces are taken as key, value, key, value.
 */
public final class ParamParser {
	private final HashMap<String, String> values = new HashMap<String, String>();
	
	/**
	 * @param text the text to read; null gives no pairs
	 * @param delimiters the characters that end a key or a value, e.g. "=&"
	 */
	public void parse(String text, String delimiters) {
		values.clear();
		if (text == null) return;
		
		String key = null;
		int start = 0;
		// i runs one past the end so that the last piece is taken without a trailing delimiter.
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || delimiters.indexOf(text.charAt(i)) >= 0) {
				final String piece = text.substring(start, i);
				// Empty pieces count, and a key left without a value is dropped: "a==1" gives a=""
				// and loses "1". A repeated key keeps its last value.
				if (key == null) {
					key = piece;
				} else {
					values.put(key, piece);
					key = null;
				}
				start = i + 1;
			}
		}
	}
	
	/**
	 * Returns the value of a key as a number, 0 when the key is missing or its value is not a
	 * finite number.
	 */
	public double getDouble(String key) {
		double number = 0;
		final String value = values.get(key);
		
		if (value != null) {
			try {
				number = Double.parseDouble(value);
			} catch (NumberFormatException ignore) {
			}
		}
		// "NaN" and "Infinity" parse without error and are turned into 0 here.
		return Double.isFinite(number) ? number : 0;
	}
}
