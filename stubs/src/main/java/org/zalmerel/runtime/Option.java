// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.runtime;

import org.zalmerel.mixin.EnvironmentVariableNameAccessor;
import org.zalmerel.mixin.SystemPropertyNameAccessor;

/**
 * A runtime option read from a system property or an environment variable.
 *
 * @param <T> The type of the option's value.
 */
public class Option<T> implements SystemPropertyNameAccessor, EnvironmentVariableNameAccessor {

	private final Class<T> _type;

	private final String _systemPropertyName;

	private final String _environmentVariableName;

	public Option(String aAlias, Class<T> aType, String aDescription, String aSystemPropertyName, String aEnvironmentVariableName) {
		_type = aType;
		_systemPropertyName = aSystemPropertyName;
		_environmentVariableName = aEnvironmentVariableName;
	}

	public Class<T> getType() {
		return _type;
	}

	@Override
	public String getSystemPropertyName() {
		return _systemPropertyName;
	}

	@Override
	public String getEnvironmentVariableName() {
		return _environmentVariableName;
	}
}
