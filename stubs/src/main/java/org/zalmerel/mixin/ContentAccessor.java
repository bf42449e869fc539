// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.mixin;

/**
 * Provides access to a content.
 */
public interface ContentAccessor {

	/**
	 * Provides a builder method for a content.
	 *
	 * @param <T> The type of the content.
	 * @param <B> The builder implementation.
	 */
	public interface ContentBuilder<T, B> {

		B withContent(T aContent);
	}
}
