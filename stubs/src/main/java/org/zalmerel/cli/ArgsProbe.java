// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.util.Map;

/**
 * How command line args fit a syntax, with the values they give.
 */
public class ArgsProbe {

	private final ArgsProbeStatus _status;

	private final ArgsSyntaxException _exception;

	private final Map<Operand<?>, Object> _values;

	ArgsProbe(ArgsProbeStatus aStatus, ArgsSyntaxException aException, Map<Operand<?>, Object> aValues) {
		_status = aStatus;
		_exception = aException;
		_values = aValues;
	}

	public ArgsProbeStatus getStatus() {
		return _status;
	}

	/**
	 * @return Why the args are invalid, else null.
	 */
	public ArgsSyntaxException getException() {
		return _exception;
	}

	public boolean isExecutable() {
		return _status == ArgsProbeStatus.VALID;
	}

	Map<Operand<?>, Object> getValues() {
		return _values;
	}
}
