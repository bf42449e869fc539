// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

/**
 * A part of a command line syntax.
 */
public abstract class Term {

	private boolean _isVisible = true;

	public boolean isVisible() {
		return _isVisible;
	}

	public void setVisible(boolean isVisible) {
		_isVisible = isVisible;
	}

	public Term withVisible(boolean isVisible) {
		setVisible(isVisible);
		return this;
	}
}
