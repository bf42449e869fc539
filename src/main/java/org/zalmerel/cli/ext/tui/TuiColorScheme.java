package org.zalmerel.cli.ext.tui;

/**
 * Built-in color schemes for the text user interface.
 */
public enum TuiColorScheme implements TuiColorMetrics {

	// /////////////////////////////////////////////////////////////////////////
	// ENUM:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * The classic Norton Commander color scheme: white on blue with a yellow
	 * bright selection.
	 */
	NORTON_COMMANDER(
		"#000080",
		"WHITE",
		"#000040",
		"WHITE_BRIGHT",
		"#000040",
		"YELLOW_BRIGHT",
		"YELLOW_BRIGHT",
		"RED_BRIGHT",
		"GREEN_BRIGHT",
		"RED_BRIGHT"
	),

	/**
	 * The Turbo Pascal IDE color scheme: white bright on blue with a yellow
	 * bright selection.
	 */
	TURBO_PASCAL(
		"#0000AA",
		"WHITE_BRIGHT",
		"#000055",
		"WHITE_BRIGHT",
		"#000055",
		"YELLOW_BRIGHT",
		"YELLOW_BRIGHT",
		"RED_BRIGHT",
		"YELLOW_BRIGHT",
		"RED_BRIGHT"
	),

	/**
	 * A monochrome amber monitor color scheme: amber on black with an amber
	 * selection.
	 */
	AMBER_TERMINAL(
		"#100800",
		"#FFB000",
		"#201000",
		"#FFD060",
		"#FFB000",
		"#100800",
		"#FFD060",
		"WHITE_BRIGHT",
		"#FFB000",
		"#FF6000"
	),

	/**
	 * A monochrome green monitor color scheme: green on black with a green
	 * selection.
	 */
	GREEN_SCREEN(
		"#001000",
		"#4AFF00",
		"#002000",
		"#80FF60",
		"#4AFF00",
		"#001000",
		"#80FF60",
		"WHITE_BRIGHT",
		"#4AFF00",
		"RED_BRIGHT"
	),

	/**
	 * The default color scheme: the classic Norton Commander colors.
	 */
	DEFAULT( NORTON_COMMANDER );

	// /////////////////////////////////////////////////////////////////////////
	// MEMBERS:
	// /////////////////////////////////////////////////////////////////////////

	private final String _backgroundColor;
	private final String _foregroundColor;
	private final String _inputBackgroundColor;
	private final String _borderColor;
	private final String _selectionBackgroundColor;
	private final String _selectionForegroundColor;
	private final String _actionColor;
	private final String _activeActionColor;
	private final String _progressColor;
	private final String _errorColor;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a color scheme.
	 */
	private TuiColorScheme( String aBackgroundColor, String aForegroundColor, String aInputBackgroundColor, String aBorderColor, String aSelectionBackgroundColor, String aSelectionForegroundColor, String aActionColor, String aActiveActionColor, String aProgressColor, String aErrorColor ) {
		// The argument order must follow the getters: background, foreground, input background,
		// border, selection background, selection foreground, action, active action, progress,
		// error. Swapped literals silently swap colors. Values are stored as written; case and
		// whitespace are normalized only by TuiColorConfiguration.
		_backgroundColor = aBackgroundColor;
		_foregroundColor = aForegroundColor;
		_inputBackgroundColor = aInputBackgroundColor;
		_borderColor = aBorderColor;
		_selectionBackgroundColor = aSelectionBackgroundColor;
		_selectionForegroundColor = aSelectionForegroundColor;
		_actionColor = aActionColor;
		_activeActionColor = aActiveActionColor;
		_progressColor = aProgressColor;
		_errorColor = aErrorColor;
	}

	/**
	 * Creates an alias color scheme reusing the colors of the given scheme.
	 *
	 * @param aColorScheme The scheme to alias.
	 */
	private TuiColorScheme( TuiColorScheme aColorScheme ) {
		// DEFAULT copies the colors but remains a separate constant, so it is not equal to
		// NORTON_COMMANDER and has its own name. It must stay declared after the scheme it copies.
		this( aColorScheme._backgroundColor, aColorScheme._foregroundColor, aColorScheme._inputBackgroundColor, aColorScheme._borderColor, aColorScheme._selectionBackgroundColor, aColorScheme._selectionForegroundColor, aColorScheme._actionColor, aColorScheme._activeActionColor, aColorScheme._progressColor, aColorScheme._errorColor );
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public String getBackgroundColor() {
		return _backgroundColor;
	}

	@Override
	public String getForegroundColor() {
		return _foregroundColor;
	}

	@Override
	public String getInputBackgroundColor() {
		return _inputBackgroundColor;
	}

	@Override
	public String getBorderColor() {
		return _borderColor;
	}

	@Override
	public String getSelectionBackgroundColor() {
		return _selectionBackgroundColor;
	}

	@Override
	public String getSelectionForegroundColor() {
		return _selectionForegroundColor;
	}

	@Override
	public String getActionColor() {
		return _actionColor;
	}

	@Override
	public String getActiveActionColor() {
		return _activeActionColor;
	}

	@Override
	public String getProgressColor() {
		return _progressColor;
	}

	@Override
	public String getErrorColor() {
		return _errorColor;
	}
}
