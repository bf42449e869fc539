// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The parser, notation and locale in which command line texts are made.
 */
public class CliContext {

	private final ArgsParser _argsParser;

	private final SyntaxMetrics _syntaxMetrics;

	private final Locale _locale;

	/**
	 * @param isEscapeCodesEnabled Whether texts may hold ANSI escape codes;
	 *        this stand-in makes plain texts only.
	 */
	public CliContext(ArgsParser aArgsParser, SyntaxMetrics aSyntaxMetrics, boolean isEscapeCodesEnabled, Locale aLocale) {
		_argsParser = aArgsParser;
		_syntaxMetrics = aSyntaxMetrics;
		_locale = aLocale;
	}

	public Locale getLocale() {
		return _locale;
	}

	/**
	 * @return The text for the key in the resource bundle named as the
	 *         parser, else the fallback, filled with the arguments.
	 */
	public String toLocalizedMessage(String aKey, String aFallback, Object[] aArgs) {
		String theText = aFallback;
		try {
			theText = _argsParser.getName() == null ? aFallback : ResourceBundle.getBundle(_argsParser.getName(), _locale != null ? _locale : Locale.getDefault()).getString(aKey);
		} catch (MissingResourceException e) {
			// No bundle or no such key: the fallback is used.
		}
		return theText != null && aArgs != null && aArgs.length > 0 ? MessageFormat.format(theText, aArgs) : theText;
	}

	public String toKeyword(Operand<?> aOperand) {
		return _syntaxMetrics.toKeyword(aOperand);
	}

	/**
	 * @return The keywords of all operands of the term.
	 */
	public Set<String> toKeywords(Term aTerm) {
		return new CliSyntaxModel(aTerm, _syntaxMetrics).toKeywords().keySet();
	}
}
