// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.io.File;

/**
 * An operand taking a file's path.
 */
public class FileOption extends Operand<File> {

	public FileOption(String aLongOption, String aAlias, String aDescription) {
		super(aLongOption, File.class, aAlias, aDescription);
	}

	@Override
	public File toType(String aValue) {
		return new File(aValue);
	}
}
