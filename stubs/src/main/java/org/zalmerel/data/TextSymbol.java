// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.data;

/**
 * Symbols for drawing scroll bars and progress.
 */
public enum TextSymbol {

	SCROLL_LEFT('\u25C4'), SCROLL_RIGHT('\u25BA'), SCROLL_UP('\u25B2'), SCROLL_DOWN('\u25BC'), SHADE_LIGHT('\u2591'), BLOCK_FULL('\u2588');

	private final char _char;

	private TextSymbol(char aChar) {
		_char = aChar;
	}

	public char getChar() {
		return _char;
	}
}
