package com.ibm.sterling.afc.services.provider.ivadapter.common.function.chain;

import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.strategy.Strategy;

/**
 * A function chain is a function with pre or post processing.<br>
 * Chains perform preprocessing before the function is run or postprocessing after the function is run.<br>
 *
 * @param <I> The input type of the chain's function.
 * @param <O> The output type of the chain's function.
 * @param <E> The exception type thrown.
 */
public class FunctionChain<I,O,E extends Exception> implements Function<I,O,E> {
	
	/**
	 * Composes two functions: the output of thisFunction feeds nextFunction. If the first throws,
	 * the second never runs.
	 */
	protected static class ChainedFunction<I,H,O,E extends Exception> implements Function<I,O,E> {
				
		private final Function<? super I,? extends H,? extends E> thisFunction;
		private final Function<? super H,? extends O,? extends E> nextFunction;
		
		public ChainedFunction(final Function<? super I,? extends H,? extends E> thisFunction,
							   final Function<? super H,? extends O,? extends E> nextFunction) {
			this.thisFunction=thisFunction;
			this.nextFunction=nextFunction;
		}
		
		@Override public O execute(final I input) throws E { return getNextFunction().execute(getThisFunction().execute(input)); }
		
		protected Function<? super I,? extends H,? extends E> getThisFunction() { return thisFunction; }
		protected Function<? super H,? extends O,? extends E> getNextFunction() { return nextFunction; }
		
		/**
		 * Shows the steps in run order, joined by "->".
		 */
		@Override public String toString() { return getThisFunction()+"->"+getNextFunction(); }
	}
	
	/**
	 * A chain is never modified. prepend and postpend return new chains, so one base chain can be
	 * extended in several independent ways.
	 */
	private final Function<? super I,? extends O,? extends E> function;

	public FunctionChain(final Function<? super I,? extends O,? extends E> function) {
		this.function=function;
	}
	
	/**
	 * Prepends a preprocessing step.
	 *
	 * @param headStrategy The preprocessing strategy step.
	 * @return a new function chain with the prepended processor step.
	 */
	public FunctionChain<I,O,E> prepend(final Strategy<? super I,? extends E> headStrategy) {
		// Wrapping the strategy passes the input through unchanged, so the chain's input type
		// stays I.
		return prepend(new Strategy.FunctionalStrategy<I,E>(headStrategy));
	}
	
	/**
	 * Prepends a processor.
	 *
	 * @param headFunction The preprocessor.
	 * @return a new function chain with the prepended preprocessor step.
	 */
	public <NI> FunctionChain<NI,O,E> prepend(final Function<? super NI,? extends I,? extends E> headFunction) {
		// The new head runs before every existing step. For example, prepend(a).prepend(b) runs b,
		// then a, then the original function.
		return new FunctionChain<NI,O,E>(new ChainedFunction<NI,I,O,E>(headFunction,getFunction()));
	}
	
	/**
	 * Postpends a postprocessing strategy.
	 *
	 * @param tailStrategy The postprocessing strategy.
	 * @return A new function chain with the postprocessing step.
	 */
	public FunctionChain<I,O,E> postpend(final Strategy<? super O,? extends E> tailStrategy) {
		return postpend(new Strategy.FunctionalStrategy<O,E>(tailStrategy));
	}
	
	/**
	 * Postpends a postprocessor.
	 *
	 * @param tailProcessor The postprocessing step.
	 * @return A new function chain with the postprocessing step.
	 */
	public <NO> FunctionChain<I,NO,E> postpend(final Function<? super O,? extends NO,? extends E> tailProcessor) {
		// The new tail runs after every existing step. For example, postpend(x).postpend(y) runs
		// the original function, then x, then y.
		return new FunctionChain<I,NO,E>(new ChainedFunction<I,O,NO,E>(getFunction(),tailProcessor));
	}
	
	@Override public O execute(final I input) throws E {
		return getFunction().execute(input);
	}
	@Override public String toString() { return getFunction().toString(); }
	
	protected Function<? super I,? extends O,? extends E> getFunction() { return function; }
}
