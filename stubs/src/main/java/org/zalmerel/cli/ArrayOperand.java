// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

/**
 * An operand taking several texts, its keyword given before each.
 */
public class ArrayOperand extends Operand<String[]> {

	public ArrayOperand(String aLongOption, String aAlias, String aDescription) {
		super(aLongOption, String[].class, aAlias, aDescription);
	}

	@Override
	public String[] toType(String aValue) {
		return new String[] { aValue };
	}
}
