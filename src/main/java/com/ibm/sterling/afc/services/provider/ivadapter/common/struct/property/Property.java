package com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property;

/**
 * A <code>Property</code> provides access to a value of a provided Type.
 *
 * @param <T> - The Type of the value held by this Property.
 * @param <E> - The Type of <code>Exception</code> which may be thrown by the
 *              <code>getValue()</code> method.
 */
public interface Property<T, E extends Exception> {

	/**
	 * Returns the value provided by this Property if available.
	 *
	 * @throws E - If the value could not be retrieved.
	 * @return T value held by the Property
	 */
	public T getValue() throws E;
}
