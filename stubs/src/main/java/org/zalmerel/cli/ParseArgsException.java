// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

/**
 * Thrown where a value does not convert to its operand's type.
 */
public class ParseArgsException extends ArgsSyntaxException {

	private static final long serialVersionUID = 1L;

	public ParseArgsException(String aMessage) {
		super(aMessage);
	}
}
