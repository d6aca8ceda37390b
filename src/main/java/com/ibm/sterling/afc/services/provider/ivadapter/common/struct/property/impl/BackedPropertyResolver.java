/*
 * Lets a subclass supply values by key through getValue(K), while getProperty hands out lazy
 * Property objects. Each BackedProperty keeps the resolver and key and calls back into getValue on
 * every read, so the value is looked up anew each time and any exception E comes out of
 * Property.getValue, not getProperty.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.Property;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.PropertyResolver;

public abstract class BackedPropertyResolver<K, V, E extends Exception> implements PropertyResolver<K, V, E> {

	@Override
	public Property<? extends V, ? extends E> getProperty(K key) {
		return new BackedProperty<K, V, E>(this, key);
	}

	/**
	 * Called on each read of a returned property, not when getProperty runs.
	 */
	protected abstract V getValue(K key) throws E;
	
	protected static final class BackedProperty<K, V, E extends Exception> implements Property<V, E> {
		
		private final BackedPropertyResolver<K, V, E> propertyResolver;
		private final K key;
		
		public BackedProperty(BackedPropertyResolver<K, V, E> propertyResolver, K key) {
			this.propertyResolver = propertyResolver;
			this.key = key;
		}
		
		@Override
		public V getValue() throws E {
			return getResolver().getValue(getKey());
		}
		
		protected BackedPropertyResolver<K, V, E> getResolver() {
			return propertyResolver;
		}
		
		protected K getKey() {
			return key;
		}
		
		@Override
		public String toString() {
			// getKey().toString() needs a non-null key.
			return "Property: " + getKey().toString();
		}
	}
}
