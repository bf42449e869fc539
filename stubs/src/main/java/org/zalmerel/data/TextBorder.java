// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.data;

/**
 * Characters for drawing borders.
 */
public enum TextBorder {

	ASCII_HORIZONTAL_LINE('-');

	private final char _char;

	private TextBorder(char aChar) {
		_char = aChar;
	}

	public char getChar() {
		return _char;
	}
}
