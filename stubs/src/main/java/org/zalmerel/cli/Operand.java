// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.util.Arrays;
import java.util.Set;

/**
 * A term taking a value, given on the command line by its long option
 * followed by the value.
 *
 * @param <T> The type of the value.
 */
public abstract class Operand<T> extends Term {

	private final String _longOption;

	private final Class<T> _type;

	private final String _alias;

	private final String _description;

	private boolean _isOptional;

	private T _value;

	private String[] _parsedArgs;

	protected Operand(String aLongOption, Class<T> aType, String aAlias, String aDescription) {
		_longOption = aLongOption;
		_type = aType;
		_alias = aAlias;
		_description = aDescription;
	}

	public String getLongOption() {
		return _longOption;
	}

	public Class<T> getType() {
		return _type;
	}

	public String getAlias() {
		return _alias;
	}

	public String getDescription() {
		return _description;
	}

	public String getDescription(CliContext aCliCtx) {
		return aCliCtx != null ? aCliCtx.toLocalizedMessage(getDescriptionKey() != null ? getDescriptionKey() : "syntax." + getAlias() + ".description", getDescription(), getDescriptionArguments()) : getDescription();
	}

	/**
	 * @return The key of a localized description, null for the default key.
	 */
	public String getDescriptionKey() {
		return null;
	}

	/**
	 * @return The arguments filling the description, null for none.
	 */
	public Object[] getDescriptionArguments() {
		return null;
	}

	public boolean isOptional() {
		return _isOptional;
	}

	/**
	 * Marks the operand as one that may be left out.
	 */
	public Operand<T> withOptional() {
		_isOptional = true;
		return this;
	}

	public T getValue() {
		return _value;
	}

	public void setValue(T aValue) {
		_value = aValue;
	}

	/**
	 * @return The option and its value as found by the last
	 *         {@link #parseArgs(String[], Set, CliContext)}.
	 */
	public String[] getParsedArgs() {
		return _parsedArgs;
	}

	/**
	 * Converts a command line text into a value.
	 */
	public abstract T toType(String aValue) throws ParseArgsException;

	/**
	 * Takes this operand's value from the args.
	 *
	 * @param aArgs The command line args.
	 * @param aKeywords The keywords of the syntax, which are no values.
	 * @param aCliCtx The context giving the keyword notation.
	 *
	 * @throws UnknownOptionArgsException Thrown where the args do not hold
	 *         this operand.
	 * @throws ArgsSyntaxException Thrown where its value is missing or does
	 *         not convert.
	 */
	public void parseArgs(String[] aArgs, Set<String> aKeywords, CliContext aCliCtx) throws ArgsSyntaxException {
		String theKeyword = aCliCtx.toKeyword(this);
		int theIndex = Arrays.asList(aArgs).indexOf(theKeyword);
		if (theIndex < 0) {
			throw new UnknownOptionArgsException("The arguments hold no <" + theKeyword + ">.");
		}
		_parsedArgs = theIndex + 1 < aArgs.length ? new String[] { theKeyword, aArgs[theIndex + 1] } : new String[] { theKeyword };
		if (_parsedArgs.length < 2 || aKeywords.contains(_parsedArgs[1])) {
			throw new ArgsSyntaxException("Missing value for <" + theKeyword + ">.");
		}
		_value = toType(_parsedArgs[1]);
	}
}
