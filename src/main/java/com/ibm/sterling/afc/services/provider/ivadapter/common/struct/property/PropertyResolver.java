package com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property;

/**
 * A <code>PropertyResolver</code> provides a <code>Property</code> based on some
 * view of the <code>PropertyResolver</code>.
 *
 * @param <K> - A Link to the value this resolver provides.
 * @param <V> - The Type of the value stored in the returned Property.
 * @param <E> - The Type of <code>Exception</code> which may be thrown by the
 *              <code>getValue()</code> method provided by the returned Property.
 */
public interface PropertyResolver<K, V, E extends Exception> {

	/**
	 * Returns a <code>Property</code> which provides the value associated with
	 * the given <code>K</code> key.
	 *
	 * @param key - A link to the value to be provided.
	 * @return Property provides access to the given key's value.
	 */
	public Property<? extends V, ? extends E> getProperty(K key);
}
