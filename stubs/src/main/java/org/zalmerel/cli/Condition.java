// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.util.List;

/**
 * A group of terms.
 */
public class Condition extends Term {

	private final List<Term> _children;

	public Condition(Term... aChildren) {
		_children = List.of(aChildren);
	}

	public List<Term> getChildren() {
		return _children;
	}

	/**
	 * @return The first operand of the given class below this condition, else
	 *         null.
	 */
	public <T> T toOperand(Class<T> aType) {
		for (Term eChild : _children) {
			T theOperand = aType.isInstance(eChild) ? aType.cast(eChild) : eChild instanceof Condition theCondition ? theCondition.toOperand(aType) : null;
			if (theOperand != null) {
				return theOperand;
			}
		}
		return null;
	}
}
