package com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.Property;

/**
 * A property whose value is set once, when it is created.
 */
public class FixedProperty<T> implements Property<T, RuntimeException> {

	private final T value;

	public FixedProperty(T value) {
		this.value = value;
	}

	@Override
	public T getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		return "Fixed Property: " + getValue();
	}
}
