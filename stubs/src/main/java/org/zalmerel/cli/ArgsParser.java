// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A command's name, title and syntax, probing args against the syntax.
 */
public class ArgsParser {

	private final String _name;

	private final String _title;

	private final Term _argsSyntax;

	private final CliSyntaxModel _syntaxModel;

	private final Locale _locale = Locale.getDefault();

	/**
	 * @param aName The command's name, also the base name of its resource
	 *        bundle.
	 * @param aTitle The command's title, or null.
	 * @param aArgsSyntax The syntax.
	 */
	public ArgsParser(String aName, String aTitle, Term aArgsSyntax) {
		_name = aName;
		_title = aTitle;
		_argsSyntax = aArgsSyntax;
		_syntaxModel = new CliSyntaxModel(aArgsSyntax, getSyntaxMetrics());
	}

	public String getName() {
		return _name;
	}

	public String getTitle() {
		return _title;
	}

	public Term getArgsSyntax() {
		return _argsSyntax;
	}

	public Locale getLocale() {
		return _locale;
	}

	public SyntaxMetrics getSyntaxMetrics() {
		return SyntaxMetrics.GNU_POSIX;
	}

	CliSyntaxModel getSyntaxModel() {
		return _syntaxModel;
	}

	/**
	 * INVALID where a token is not in the syntax, a value is missing or does
	 * not convert, or more than one action is given; INCOMPLETE where the
	 * action or a required operand of it, or a common one, is missing; else
	 * VALID.
	 */
	public ArgsProbe probeArgs(String[] aArgs) {
		Map<String, Operand<?>> theKeywords = _syntaxModel.toKeywords();
		Map<Operand<?>, Object> theValues = new LinkedHashMap<>();
		List<Operand<?>> theActions = new ArrayList<>();
		try {
			for (int i = 0; i < aArgs.length; i++) {
				Operand<?> theOperand = theKeywords.get(aArgs[i]);
				if (theOperand == null) {
					throw new UnknownOptionArgsException("Unknown argument <" + aArgs[i] + ">.");
				}
				if (theOperand instanceof Flag) {
					theValues.put(theOperand, Boolean.TRUE);
					if (_syntaxModel.getActions().contains(theOperand)) {
						theActions.add(theOperand);
					}
					continue;
				}
				if (i + 1 == aArgs.length || theKeywords.containsKey(aArgs[i + 1])) {
					throw new ArgsSyntaxException("Missing value for <" + aArgs[i] + ">.");
				}
				Object theValue = theOperand.toType(aArgs[++i]);
				if (theValues.get(theOperand) instanceof String[] thePrevious) {
					theValue = Stream.concat(Stream.of(thePrevious), Stream.of((String[]) theValue)).toArray(String[]::new);
				}
				theValues.put(theOperand, theValue);
			}
			if (theActions.size() > 1) {
				throw new ArgsSyntaxException("Only one action may be given: " + String.join(", ", theActions.stream().map(_syntaxModel::toActionName).toList()) + ".");
			}
		} catch (ArgsSyntaxException e) {
			return new ArgsProbe(ArgsProbeStatus.INVALID, e, theValues);
		}
		boolean isComplete = (_syntaxModel.getActions().isEmpty() || !theActions.isEmpty())
				&& _syntaxModel.getOperands().stream().filter(eOperand -> !eOperand.isOptional() && eOperand.isVisible() && _syntaxModel.isSelected(eOperand, theActions)).allMatch(theValues::containsKey);
		return new ArgsProbe(isComplete ? ArgsProbeStatus.VALID : ArgsProbeStatus.INCOMPLETE, null, theValues);
	}
}
