package org.zalmerel.cli.ext.tui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.zalmerel.cli.CliContext;
import org.zalmerel.cli.Operand;

/**
 * The texts of the text user interface: those of the locale's resource bundle
 * <code>org.zalmerel.cli.ext.tui.TuiText</code> where one exists, else the
 * given fallbacks.
 */
public class TuiText {

	private final ResourceBundle _bundle;

	/**
	 * @param aLocale The locale, null for the default one.
	 */
	public TuiText(Locale aLocale) {
		ResourceBundle theBundle;
		try {
			theBundle = ResourceBundle.getBundle(TuiText.class.getName(), aLocale != null ? aLocale : Locale.getDefault());
		} catch (MissingResourceException e) {
			theBundle = null;
		}
		_bundle = theBundle;
	}

	public String get(String aKey, String aFallback) {
		return _bundle != null && _bundle.containsKey(aKey) ? _bundle.getString(aKey) : aFallback;
	}

	/**
	 * @return The label of an action or operand by its alias: from the
	 *         command's resource bundle, else from this one, else the fallback.
	 */
	public String getLabel(Operand<?> aOperand, CliContext aCliCtx, String aFallback, boolean isAction) {
		if (aOperand.getAlias() == null) {
			return aFallback;
		}
		String theKey = (isAction ? "action." : "argument.") + aOperand.getAlias() + ".label";
		return aCliCtx.toLocalizedMessage(theKey, get(theKey, aFallback), null);
	}
}
