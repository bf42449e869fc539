// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.util.Locale;

/**
 * Thrown where command line args do not fit the syntax.
 */
public class ArgsSyntaxException extends Exception {

	private static final long serialVersionUID = 1L;

	public ArgsSyntaxException(String aMessage) {
		super(aMessage);
	}

	/**
	 * The message in the given locale; this stand-in has only English ones.
	 */
	public String getLocalizedMessage(Locale aLocale) {
		return getLocalizedMessage();
	}
}
