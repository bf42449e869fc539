// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.io.PrintStream;

/**
 * What a running command reports to and asks of its caller.
 */
public interface CliExecutionContext {

	void log(String aMessage);

	void reportProgress(String aMessage, float aProgress);

	PrintStream getStandardPrintStream();

	PrintStream getErrorPrintStream();

	boolean isCancellationRequested();
}
