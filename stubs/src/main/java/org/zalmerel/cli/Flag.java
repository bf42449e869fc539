// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

/**
 * An operand given by its keyword alone, true where it is given.
 */
public class Flag extends Operand<Boolean> {

	public Flag(String aLongOption, String aAlias, String aDescription) {
		super(aLongOption, Boolean.class, aAlias, aDescription);
		withOptional();
	}

	@Override
	public Boolean toType(String aValue) {
		return Boolean.valueOf(aValue);
	}
}
