package com.bravetro.dir;

/**
 * Builds the MIME type a directory provider gives for its URIs. The type names a directory of
 * cursors and carries the layout values as key=value pairs joined by '&', e.g.
 * "vnd.android.cursor.dir/vnd.bravetro.dir?mode=2&order=0,5,4,1&randomOrder=0,5,4,1", so that a
 * caller can read them back with ParamParser.
 */
public final class MimeTypeBuilder {
	public int mode;
	public int[] order;
	public int[] randomOrder;
	
	/**
	 * order and randomOrder must both be set first; a null array makes join throw
	 * NullPointerException.
	 */
	public String build() {
		StringBuilder builder = new StringBuilder("vnd.android.cursor.dir/vnd.bravetro.dir");
		builder.append("?mode=").append(mode);
		builder.append("&order=").append(join(order));
		builder.append("&randomOrder=").append(join(randomOrder));
		return builder.toString();
	}
	
	/**
	 * Joins with commas and no spaces, e.g. {0, 5, 4, 1} gives "0,5,4,1"; an empty array gives "".
	 */
	private static String join(int[] values) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) builder.append(',');
			builder.append(values[i]);
		}
		return builder.toString();
	}
}
