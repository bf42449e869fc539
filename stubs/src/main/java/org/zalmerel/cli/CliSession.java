// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A user's choice of actions and operand texts, made into command line args.
 */
public class CliSession {

	private final ArgsParser _argsParser;

	private final Set<Operand<?>> _selectedActions = new LinkedHashSet<>();

	private final Map<Operand<?>, String> _values = new LinkedHashMap<>();

	public CliSession(ArgsParser aArgsParser) {
		_argsParser = aArgsParser;
	}

	public ArgsParser getArgsParser() {
		return _argsParser;
	}

	public CliSyntaxModel getSyntaxModel() {
		return _argsParser.getSyntaxModel();
	}

	public Set<Operand<?>> getSelectedActions() {
		return _selectedActions;
	}

	/**
	 * @return The operands' texts; a flag's is "true" or "false", an array
	 *         operand's holds a value a line.
	 */
	public Map<Operand<?>, String> getValues() {
		return _values;
	}

	public void setValue(Operand<?> aOperand, String aValue) {
		_values.put(aOperand, aValue);
	}

	public void toggleAction(Operand<?> aAction) {
		if (!_selectedActions.remove(aAction)) {
			_selectedActions.add(aAction);
		}
	}

	public void clear() {
		_selectedActions.clear();
		_values.clear();
	}

	/**
	 * @return The args of the selected actions and of the operands shown for
	 *         them that have a text.
	 */
	public String[] toArgs() {
		CliSyntaxModel theModel = getSyntaxModel();
		SyntaxMetrics theMetrics = _argsParser.getSyntaxMetrics();
		List<String> theArgs = new ArrayList<>();
		theModel.getActions().stream().filter(_selectedActions::contains).forEach(eAction -> theArgs.add(theMetrics.toKeyword(eAction)));
		for (Operand<?> eOperand : theModel.getOperands()) {
			String theValue = _values.get(eOperand);
			if (theValue == null || theValue.isEmpty() || !theModel.isSelected(eOperand, _selectedActions)) {
				continue;
			}
			if (eOperand instanceof Flag) {
				if (Boolean.parseBoolean(theValue)) {
					theArgs.add(theMetrics.toKeyword(eOperand));
				}
				continue;
			}
			for (String eLine : eOperand instanceof ArrayOperand ? theValue.split("\\R") : new String[] { theValue }) {
				if (!eLine.isBlank()) {
					theArgs.add(theMetrics.toKeyword(eOperand));
					theArgs.add(eLine);
				}
			}
		}
		return theArgs.toArray(String[]::new);
	}

	/**
	 * Takes the args into the session; tokens the syntax does not know are
	 * left out.
	 */
	void putArgs(String[] aArgs) {
		Map<String, Operand<?>> theKeywords = getSyntaxModel().toKeywords();
		Set<Operand<?>> theGiven = new HashSet<>();
		for (int i = 0; i < aArgs.length; i++) {
			Operand<?> theOperand = theKeywords.get(aArgs[i]);
			if (theOperand == null) {
				continue;
			}
			if (getSyntaxModel().getActions().contains(theOperand)) {
				_selectedActions.add(theOperand);
			} else if (theOperand instanceof Flag) {
				_values.put(theOperand, "true");
			} else if (i + 1 < aArgs.length) {
				String theValue = aArgs[++i];
				_values.put(theOperand, theOperand instanceof ArrayOperand && !theGiven.add(theOperand) ? _values.get(theOperand) + "\n" + theValue : theValue);
			}
		}
	}
}
