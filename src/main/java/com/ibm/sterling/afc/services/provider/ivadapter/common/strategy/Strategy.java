/*
 * Defines a step that acts on an input for its side effect. FunctionalStrategy adapts it into a
 * Function that performs the step and returns the same input, so it can sit in a function chain
 * without changing the value that passes through.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.strategy;

import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;

public interface Strategy<I,E extends Exception> {

	void perform(final I input) throws E;
	
	public static class FunctionalStrategy<I,E extends Exception> implements Function<I,I,E> {
		
		private final Strategy<? super I,? extends E> strategy;
		
		public FunctionalStrategy(final Strategy<? super I,? extends E> strategy) {
			this.strategy=strategy;
		}
		@Override public I execute(final I input) throws E { getStrategy().perform(input); return input; }
		@Override public String toString() { return getStrategy().toString(); }
		
		protected Strategy<? super I,? extends E> getStrategy() { return strategy; }
	}
}
