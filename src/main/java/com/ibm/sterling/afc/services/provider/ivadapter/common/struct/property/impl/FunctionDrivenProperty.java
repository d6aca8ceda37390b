/*
 * Computes its value by running the given function on a fixed input at every getValue call.
 * Nothing is cached, so two reads run the function twice and either read may throw E. toString
 * shows both the function and the input.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.Property;

public class FunctionDrivenProperty<I, O, E extends Exception> implements Property<O, E> {

	private final Function<I, O, E> function;
	private final I input;
	
	public FunctionDrivenProperty(Function<I, O, E> function, I input) {
		this.function = function;
		this.input = input;
	}
	
	@Override
	public O getValue() throws E {
		return getFunction().execute(getInput());
	}
	
	protected Function<I, O, E> getFunction() {
		return this.function;
	}
	
	protected I getInput() {
		return this.input;
	}
	
	@Override
	public String toString() {
		return "Functional Property For: " + getFunction().toString() + ", Receiving Value: " + getInput();
	}
}
