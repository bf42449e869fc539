// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

/**
 * The command of a command line program, run with the operands' values set.
 */
@FunctionalInterface
public interface CliCommand {

	void execute(CliExecutionContext aContext) throws Exception;
}
