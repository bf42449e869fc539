// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.data;

/**
 * Text symbols telling that more text follows.
 */
public enum MoreText {

	MORE_TEXT_AFTER('\u2026');

	private final char _char;

	private MoreText(char aChar) {
		_char = aChar;
	}

	public char getChar() {
		return _char;
	}
}
