// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.runtime;

/**
 * Reads runtime options: a system property wins over an environment variable.
 */
public class Options {

	/**
	 * @return The system property's value, else the environment variable's,
	 *         else null.
	 */
	public <T> T get(Option<T> aOption) {
		String theValue = System.getProperty(aOption.getSystemPropertyName());
		if (theValue == null) {
			theValue = System.getenv(aOption.getEnvironmentVariableName());
		}
		return aOption.getType().cast(theValue);
	}
}
