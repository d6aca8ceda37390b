package com.ibm.sterling.afc.services.provider.ivadapter.common.strategy.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.strategy.Strategy;

/**
 * A <code>Strategy</code> implementation which does nothing.
 */
public class NopStrategy<I> implements Strategy<I, RuntimeException> {

	/**
	 * Empty implementation of <code>perform</code>, does what the class name
	 * suggests.
	 */
	@Override
	public void perform(I value) {}
	
	/**
	 * Only a label for logs. perform never reads or changes its value, and the RuntimeException
	 * type means callers catch nothing.
	 */
	@Override
	public String toString() {
		return "Identity Strategy (NOP)";
	}
}
