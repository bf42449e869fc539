// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.util.Arrays;

/**
 * An operand taking the name of an enumeration's constant.
 *
 * @param <T> The enumeration.
 */
public class EnumOption<T extends Enum<T>> extends Operand<T> {

	public EnumOption(String aLongOption, Class<T> aType, String aAlias, String aDescription) {
		super(aLongOption, aType, aAlias, aDescription);
	}

	@Override
	public T toType(String aValue) throws ParseArgsException {
		for (T eConstant : getType().getEnumConstants()) {
			if (eConstant.name().equals(aValue)) {
				return eConstant;
			}
		}
		throw new ParseArgsException("Invalid value <" + aValue + "> for <" + getAlias() + ">. Supported values: " + Arrays.toString(getType().getEnumConstants()) + ".");
	}
}
