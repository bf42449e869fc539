// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

/**
 * An operand taking a directory's path.
 */
public class DirectoryOption extends FileOption {

	public DirectoryOption(String aLongOption, String aAlias, String aDescription) {
		super(aLongOption, aAlias, aDescription);
	}
}
