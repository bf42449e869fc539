// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A syntax seen as actions (the flags of a {@link Choice}) and operands, each
 * operand belonging to the actions it stands under, or to none where it is
 * common.
 */
public class CliSyntaxModel {

	private final SyntaxMetrics _syntaxMetrics;

	private final List<Operand<?>> _actions = new ArrayList<>();

	private final Map<Operand<?>, Set<Operand<?>>> _operandActions = new LinkedHashMap<>();

	public CliSyntaxModel(Term aSyntax, SyntaxMetrics aSyntaxMetrics) {
		_syntaxMetrics = aSyntaxMetrics;
		collect(aSyntax, Set.of());
	}

	private void collect(Term aTerm, Set<Operand<?>> aActions) {
		if (aTerm instanceof Choice theChoice) {
			for (Term eChild : theChoice.getChildren()) {
				List<Term> theTerms = eChild instanceof Condition theCondition ? theCondition.getChildren() : List.of(eChild);
				Operand<?> theAction = (Operand<?>) theTerms.get(0);
				_actions.add(theAction);
				for (Term eTerm : theTerms.subList(1, theTerms.size())) {
					collect(eTerm, Set.of(theAction));
				}
			}
		} else if (aTerm instanceof Condition theCondition) {
			for (Term eChild : theCondition.getChildren()) {
				collect(eChild, aActions);
			}
		} else if (aTerm instanceof Operand<?> theOperand) {
			_operandActions.computeIfAbsent(theOperand, eOperand -> new HashSet<>()).addAll(aActions);
		}
	}

	public List<Operand<?>> getActions() {
		return _actions;
	}

	public List<Operand<?>> getOperands() {
		return new ArrayList<>(_operandActions.keySet());
	}

	/**
	 * @return The operands keyed by the set of actions they belong to, the
	 *         empty set for the common ones.
	 */
	public Map<Set<Operand<?>>, List<Operand<?>>> toOperandGroups() {
		Map<Set<Operand<?>>, List<Operand<?>>> theGroups = new LinkedHashMap<>();
		_operandActions.forEach((aOperand, aActions) -> theGroups.computeIfAbsent(aActions, eActions -> new ArrayList<>()).add(aOperand));
		return theGroups;
	}

	public String toActionName(Operand<?> aAction) {
		return _syntaxMetrics.toKeyword(aAction);
	}

	/**
	 * @return The text an operand starts with: its current text, else its
	 *         value's name where it is an enumeration's constant, else null.
	 */
	public String toInitialValue(Operand<?> aOperand, String aValue) {
		return aValue != null ? aValue : aOperand.getValue() instanceof Enum<?> theConstant ? theConstant.name() : null;
	}

	/**
	 * @return True where the operand is common or belongs to a selected action.
	 */
	public boolean isSelected(Operand<?> aOperand, Collection<Operand<?>> aSelectedActions) {
		Set<Operand<?>> theActions = _operandActions.getOrDefault(aOperand, Set.of());
		return theActions.isEmpty() || theActions.stream().anyMatch(aSelectedActions::contains);
	}

	/**
	 * @return The actions and operands by their keywords.
	 */
	Map<String, Operand<?>> toKeywords() {
		Map<String, Operand<?>> theKeywords = new LinkedHashMap<>();
		_actions.forEach(eAction -> theKeywords.put(_syntaxMetrics.toKeyword(eAction), eAction));
		_operandActions.keySet().forEach(eOperand -> theKeywords.put(_syntaxMetrics.toKeyword(eOperand), eOperand));
		return theKeywords;
	}
}
