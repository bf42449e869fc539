// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

/**
 * How command line args fit the syntax.
 */
public enum ArgsProbeStatus {
	/** The args can be executed. */
	VALID,
	/** An action or a required operand is missing. */
	INCOMPLETE,
	/** A token or value does not fit the syntax. */
	INVALID
}
