// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.data;

/**
 * ANSI escape code parts.
 */
public final class AnsiCode {

	/**
	 * The "[" following ESC in a control sequence introducer.
	 */
	public static final String ESCAPE_PREFIX_DELIMITER = "[";

	private AnsiCode() {}
}
