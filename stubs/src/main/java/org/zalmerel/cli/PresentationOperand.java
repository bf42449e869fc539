// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

/**
 * An operand configuring how the command line is presented rather than what
 * the command does.
 *
 * @param <T> The type of the value.
 */
public interface PresentationOperand<T> {}
