// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.exception;

import java.text.MessageFormat;

/**
 * A runtime exception with an error code whose message is a
 * {@link MessageFormat} pattern filled from {@link #getPatternArguments()}.
 */
public abstract class AbstractRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AbstractRuntimeException(String aMessage, Throwable aCause, String aErrorCode) {
		// The error code identifies the message for translations, which this stand-in has none of.
		super(aMessage, aCause);
	}

	/**
	 * @return The arguments filling the message pattern.
	 */
	public Object[] getPatternArguments() {
		return null;
	}

	@Override
	public String getMessage() {
		Object[] theArguments = getPatternArguments();
		return theArguments != null ? MessageFormat.format(super.getMessage(), theArguments) : super.getMessage();
	}
}
