package org.zalmerel.cli.ext.tui;

import java.util.Arrays;

import org.zalmerel.exception.AbstractRuntimeException;

/**
 * Signals that a color scheme value could not be resolved to a
 * {@link TuiColorScheme}.
 */
public class TuiColorSchemeException extends AbstractRuntimeException {

	private static final long serialVersionUID = 1L;

	private static final String ERROR_CODE = "org.zalmerel.cli.ext.tui.colorScheme.invalid";

	private final String _value;

	/**
	 * Constructs the exception for the given invalid color scheme.
	 *
	 * @param aValue The invalid color scheme.
	 * @param aCause The root cause.
	 */
	public TuiColorSchemeException( String aValue, Throwable aCause ) {
		// {0} is the rejected value and {1} the list of all schemes, for example
		// "[NORTON_COMMANDER, TURBO_PASCAL, AMBER_TERMINAL, GREEN_SCREEN, DEFAULT]".
		super( "Invalid TUI color scheme <{0}>. Supported values: {1}.", aCause, ERROR_CODE );
		_value = aValue;
	}

	@Override
	public Object[] getPatternArguments() {
		return new Object[] { _value, Arrays.toString( TuiColorScheme.values() ) };
	}
}
