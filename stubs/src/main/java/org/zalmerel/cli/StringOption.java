// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

/**
 * An operand taking a text.
 */
public class StringOption extends Operand<String> {

	public StringOption(String aLongOption, String aAlias, String aDescription) {
		super(aLongOption, String.class, aAlias, aDescription);
	}

	@Override
	public String toType(String aValue) {
		return aValue;
	}
}
