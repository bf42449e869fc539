// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

/**
 * Thrown where the args do not hold an operand, or hold a token the syntax does not know.
 */
public class UnknownOptionArgsException extends ArgsSyntaxException {

	private static final long serialVersionUID = 1L;

	public UnknownOptionArgsException(String aMessage) {
		super(aMessage);
	}
}
