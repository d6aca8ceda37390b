/*
 * Holds a value that setValue can replace at any time; the field is volatile, so a value set on
 * one thread is seen by later getValue calls on other threads.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.Property;

public class DynamicProperty<T> implements Property<T, RuntimeException> {
	
	private volatile T value;
	
	public DynamicProperty(T value) {
		this.value = value;
	}
	
	@Override
	public T getValue() {
		return this.value;
	}
	
	public void setValue(T value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return "Dynamic Property: " + getValue();
	}
}
