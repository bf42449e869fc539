package org.zalmerel.cli.ext.tui;

import com.googlecode.lanterna.TextColor;

import java.util.Locale;
import java.util.Objects;

/**
 * Immutable color configuration for the text user interface.
 *
 * <p>Each color accepts a Lanterna predefined color such as <code>YELLOW</code>
 * or a hex RGB string such as <code>#FFD060</code>.</p>
 */
public final class TuiColorConfiguration implements TuiColorMetrics {

	/**
	 * Values set through the builder are trimmed, upper-cased and checked by toColor.
	 */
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

	/**
	 * Constructs a configuration seeded from existing color metrics.
	 *
	 * @param aColorMetrics The existing color metrics.
	 */
	public TuiColorConfiguration( TuiColorMetrics aColorMetrics ) {
		// Seeding through the builder normalizes and checks every color of the given metrics.
		this( builder( aColorMetrics ) );
	}

	/**
	 * Constructs the color configuration from its builder.
	 *
	 * @param aBuilder The builder containing the color values.
	 */
	private TuiColorConfiguration( Builder aBuilder ) {
		// The builder's current values are copied, so later changes to the builder do not affect
		// this configuration.
		_backgroundColor = aBuilder._backgroundColor;
		_foregroundColor = aBuilder._foregroundColor;
		_inputBackgroundColor = aBuilder._inputBackgroundColor;
		_borderColor = aBuilder._borderColor;
		_selectionBackgroundColor = aBuilder._selectionBackgroundColor;
		_selectionForegroundColor = aBuilder._selectionForegroundColor;
		_actionColor = aBuilder._actionColor;
		_activeActionColor = aBuilder._activeActionColor;
		_progressColor = aBuilder._progressColor;
		_errorColor = aBuilder._errorColor;
	}

	/**
	 * Creates a new builder initialized from {@link TuiColorScheme#DEFAULT}.
	 *
	 * @return The new builder.
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Creates a new builder initialized from the given color metrics.
	 *
	 * @param aColorMetrics The existing color metrics.
	 *
	 * @return The new builder.
	 */
	public static Builder builder( TuiColorMetrics aColorMetrics ) {
		return new Builder( aColorMetrics );
	}

	/**
	 * Creates a builder carrying this configuration's colors.
	 *
	 * @return The builder.
	 */
	public Builder toBuilder() {
		// The builder reads these values back through withColorMetrics and checks them again.
		return new Builder( this );
	}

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

	/**
	 * Normalizes and validates a color definition.
	 *
	 * @param aColor The color definition to normalize.
	 *
	 * @return The normalized color definition.
	 */
	private static String toColor( String aColor ) {
		// Locale.ROOT keeps the upper-casing independent of the default locale; under Turkish
		// rules "white" would not become "WHITE". For example " #ffd060 " becomes "#FFD060".
		final String theColor = Objects.requireNonNull( aColor, "The color must not be null." ).trim().toUpperCase( Locale.ROOT );
		// The result is discarded; the call is kept only so that a definition Lanterna cannot
		// parse is rejected when it is set.
		TextColor.Factory.fromString( theColor );
		return theColor;
	}

	/**
	 * Builder for {@link TuiColorConfiguration}.
	 */
	public static final class Builder implements TuiColorMetrics, TuiColorMetricsAccessor.TuiColorMetricsBuilder<Builder> {

		private String _backgroundColor;
		private String _foregroundColor;
		private String _inputBackgroundColor;
		private String _borderColor;
		private String _selectionBackgroundColor;
		private String _selectionForegroundColor;
		private String _actionColor;
		private String _activeActionColor;
		private String _progressColor;
		private String _errorColor;

		/**
		 * Creates a builder initialized from {@link TuiColorScheme#DEFAULT}.
		 */
		public Builder() {
			// Starts from TuiColorScheme.DEFAULT, so build() without setters yields the default
			// colors.
			this( TuiColorScheme.DEFAULT );
		}

		/**
		 * Creates a builder initialized from the given color metrics.
		 *
		 * @param aColorMetrics The existing color metrics.
		 */
		private Builder( TuiColorMetrics aColorMetrics ) {
			withColorMetrics( aColorMetrics );
		}

		@Override
		public Builder withColorMetrics( TuiColorMetrics aColorMetrics ) {
			// Fields are assigned one after another, so a null or invalid color partway through
			// leaves the earlier fields already replaced.
			Objects.requireNonNull( aColorMetrics, "The color metrics must not be null." );
			_backgroundColor = toColor( aColorMetrics.getBackgroundColor() );
			_foregroundColor = toColor( aColorMetrics.getForegroundColor() );
			_inputBackgroundColor = toColor( aColorMetrics.getInputBackgroundColor() );
			_borderColor = toColor( aColorMetrics.getBorderColor() );
			_selectionBackgroundColor = toColor( aColorMetrics.getSelectionBackgroundColor() );
			_selectionForegroundColor = toColor( aColorMetrics.getSelectionForegroundColor() );
			_actionColor = toColor( aColorMetrics.getActionColor() );
			_activeActionColor = toColor( aColorMetrics.getActiveActionColor() );
			_progressColor = toColor( aColorMetrics.getProgressColor() );
			_errorColor = toColor( aColorMetrics.getErrorColor() );
			return this;
		}

		@Override
		public Builder withBackgroundColor( String aColor ) {
			// Overrides the interface default, setting the one field directly instead of
			// rebuilding a whole configuration.
			_backgroundColor = toColor( aColor );
			return this;
		}

		@Override
		public Builder withForegroundColor( String aColor ) {
			_foregroundColor = toColor( aColor );
			return this;
		}

		@Override
		public Builder withInputBackgroundColor( String aColor ) {
			_inputBackgroundColor = toColor( aColor );
			return this;
		}

		@Override
		public Builder withBorderColor( String aColor ) {
			_borderColor = toColor( aColor );
			return this;
		}

		@Override
		public Builder withSelectionBackgroundColor( String aColor ) {
			_selectionBackgroundColor = toColor( aColor );
			return this;
		}

		@Override
		public Builder withSelectionForegroundColor( String aColor ) {
			_selectionForegroundColor = toColor( aColor );
			return this;
		}

		@Override
		public Builder withActionColor( String aColor ) {
			_actionColor = toColor( aColor );
			return this;
		}

		@Override
		public Builder withActiveActionColor( String aColor ) {
			_activeActionColor = toColor( aColor );
			return this;
		}

		@Override
		public Builder withProgressColor( String aColor ) {
			_progressColor = toColor( aColor );
			return this;
		}

		@Override
		public Builder withErrorColor( String aColor ) {
			_errorColor = toColor( aColor );
			return this;
		}

		/**
		 * Builds the color configuration.
		 *
		 * @return The color configuration.
		 */
		public TuiColorConfiguration build() {
			// May be called repeatedly; each call captures the values present at that moment.
			return new TuiColorConfiguration( this );
		}

		@Override
		public TuiColorMetrics getColorMetrics() {
			// The builder itself is returned, so the metrics reflect any later with-calls.
			return this;
		}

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
}
