// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

/**
 * The actions of a command, of which one is given: each child is an action
 * {@link Flag}, or a {@link Condition} of an action {@link Flag} followed by
 * the terms belonging to that action.
 */
public class Choice extends Condition {

	public Choice(Term... aChildren) {
		super(aChildren);
	}
}
