// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.mixin;

/**
 * Provides the name of a system property.
 */
public interface SystemPropertyNameAccessor {

	String getSystemPropertyName();
}
