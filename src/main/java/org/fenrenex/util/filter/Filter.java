package org.fenrenex.util.filter;

/**
 * Represents a filter on a set of elements of a given type.
 */
public interface Filter<T>
{
	/**
	 * Returns true if the given value is accepted by this filter.
	 */
	public boolean accept(T t);
}
