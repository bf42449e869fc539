package org.zalmerel.cli.ext.tui;

/**
 * Provides accessors for {@link TuiColorMetrics}.
 */
public interface TuiColorMetricsAccessor {

	/**
	 * Retrieves the {@link TuiColorMetrics} from the {@link TuiColorMetricsAccessor}.
	 *
	 * @return The {@link TuiColorMetrics} stored by the {@link TuiColorMetricsAccessor}.
	 */
	TuiColorMetrics getColorMetrics();

	/**
	 * Providing a mutator for a {@link TuiColorMetrics} property.
	 *
	 * @param <B> The builder implementation.
	 */
	public interface TuiColorMetricsBuilder<B> extends TuiColorMetricsAccessor {

		/**
		 * Sets the {@link TuiColorMetrics} for the {@link TuiColorMetricsAccessor}.
		 *
		 * @param aColorMetrics The {@link TuiColorMetrics} to be stored by the {@link TuiColorMetricsAccessor}.
		 *
		 * @return This instance as of the builder pattern.
		 */
		B withColorMetrics( TuiColorMetrics aColorMetrics );

		/**
		 * Sets the color scheme for the accessor.
		 *
		 * @param aColorScheme The color scheme to apply.
		 *
		 * @return This instance as of the builder pattern.
		 */
		default B withColorScheme( TuiColorScheme aColorScheme ) {
			// Each scheme constant is itself a TuiColorMetrics, so it is passed on unchanged.
			return withColorMetrics( aColorScheme );
		}

		/**
		 * Sets the background color.
		 *
		 * @param aColor The color to apply.
		 *
		 * @return This instance as of the builder pattern.
		 */
		default B withBackgroundColor( String aColor ) {
			// Copies the current metrics into a fresh builder, changes one color and stores the
			// built configuration. Every call therefore checks all ten colors again.
			// getColorMetrics() must return complete, non-null metrics, or the builder rejects
			// them.
			return withColorMetrics( TuiColorConfiguration.builder( getColorMetrics() ).withBackgroundColor( aColor ).build() );
		}

		/**
		 * Sets the foreground color.
		 *
		 * @param aColor The color to apply.
		 *
		 * @return This instance as of the builder pattern.
		 */
		default B withForegroundColor( String aColor ) {
			// Same copy, change and store sequence as for the background color.
			return withColorMetrics( TuiColorConfiguration.builder( getColorMetrics() ).withForegroundColor( aColor ).build() );
		}

		/**
		 * Sets the input background color.
		 *
		 * @param aColor The color to apply.
		 *
		 * @return This instance as of the builder pattern.
		 */
		default B withInputBackgroundColor( String aColor ) {
			return withColorMetrics( TuiColorConfiguration.builder( getColorMetrics() ).withInputBackgroundColor( aColor ).build() );
		}

		/**
		 * Sets the border color.
		 *
		 * @param aColor The color to apply.
		 *
		 * @return This instance as of the builder pattern.
		 */
		default B withBorderColor( String aColor ) {
			return withColorMetrics( TuiColorConfiguration.builder( getColorMetrics() ).withBorderColor( aColor ).build() );
		}

		/**
		 * Sets the selection background color.
		 *
		 * @param aColor The color to apply.
		 *
		 * @return This instance as of the builder pattern.
		 */
		default B withSelectionBackgroundColor( String aColor ) {
			return withColorMetrics( TuiColorConfiguration.builder( getColorMetrics() ).withSelectionBackgroundColor( aColor ).build() );
		}

		/**
		 * Sets the selection foreground color.
		 *
		 * @param aColor The color to apply.
		 *
		 * @return This instance as of the builder pattern.
		 */
		default B withSelectionForegroundColor( String aColor ) {
			return withColorMetrics( TuiColorConfiguration.builder( getColorMetrics() ).withSelectionForegroundColor( aColor ).build() );
		}

		/**
		 * Sets the action color.
		 *
		 * @param aColor The color to apply.
		 *
		 * @return This instance as of the builder pattern.
		 */
		default B withActionColor( String aColor ) {
			return withColorMetrics( TuiColorConfiguration.builder( getColorMetrics() ).withActionColor( aColor ).build() );
		}

		/**
		 * Sets the active action color.
		 *
		 * @param aColor The color to apply.
		 *
		 * @return This instance as of the builder pattern.
		 */
		default B withActiveActionColor( String aColor ) {
			return withColorMetrics( TuiColorConfiguration.builder( getColorMetrics() ).withActiveActionColor( aColor ).build() );
		}

		/**
		 * Sets the progress color.
		 *
		 * @param aColor The color to apply.
		 *
		 * @return This instance as of the builder pattern.
		 */
		default B withProgressColor( String aColor ) {
			return withColorMetrics( TuiColorConfiguration.builder( getColorMetrics() ).withProgressColor( aColor ).build() );
		}

		/**
		 * Sets the error and warning color.
		 *
		 * @param aColor The color to apply.
		 *
		 * @return This instance as of the builder pattern.
		 */
		default B withErrorColor( String aColor ) {
			return withColorMetrics( TuiColorConfiguration.builder( getColorMetrics() ).withErrorColor( aColor ).build() );
		}
	}
}
