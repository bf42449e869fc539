// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

/**
 * The notation of a command line syntax.
 */
public enum SyntaxMetrics {

	GNU_POSIX("--");

	private final String _longOptionPrefix;

	private SyntaxMetrics(String aLongOptionPrefix) {
		_longOptionPrefix = aLongOptionPrefix;
	}

	public String toKeyword(Operand<?> aOperand) {
		return _longOptionPrefix + aOperand.getLongOption();
	}
}
