package org.zalmerel.cli.ext.tui;

/**
 * Colors used by the text user interface.
 *
 * <p>Colors can be Lanterna predefined colors, such as <code>YELLOW</code>, or
 * hex RGB strings, such as <code>#FFD060</code>.</p>
 */
public interface TuiColorMetrics {

	/**
	 * Gets the background color. Defaults to the Norton Commander blue.
	 *
	 * @return The background color.
	 */
	String getBackgroundColor();

	/**
	 * Gets the foreground color. Defaults to <code>WHITE</code>.
	 *
	 * @return The foreground color.
	 */
	String getForegroundColor();

	/**
	 * Gets the background color of text input areas. Defaults to a dark blue.
	 *
	 * @return The input background color.
	 */
	String getInputBackgroundColor();

	/**
	 * Gets the border color. Defaults to <code>WHITE_BRIGHT</code>.
	 *
	 * @return The border color.
	 */
	String getBorderColor();

	/**
	 * Gets the background color of the current selection. Defaults to a dark
	 * blue highlight.
	 *
	 * @return The selection background color.
	 */
	String getSelectionBackgroundColor();

	/**
	 * Gets the foreground color of the current selection. Defaults to
	 * <code>YELLOW_BRIGHT</code>.
	 *
	 * @return The selection foreground color.
	 */
	String getSelectionForegroundColor();

	/**
	 * Gets the action color. Defaults to <code>YELLOW_BRIGHT</code>.
	 *
	 * @return The action color.
	 */
	String getActionColor();

	/**
	 * Gets the active action color. Defaults to <code>RED_BRIGHT</code>.
	 *
	 * @return The active action color.
	 */
	String getActiveActionColor();

	/**
	 * Gets the progress indication color. Defaults to
	 * <code>GREEN_BRIGHT</code>.
	 *
	 * @return The progress color.
	 */
	String getProgressColor();

	/**
	 * Gets the error and warning color. Defaults to <code>RED_BRIGHT</code>.
	 *
	 * @return The error color.
	 */
	String getErrorColor();
}
