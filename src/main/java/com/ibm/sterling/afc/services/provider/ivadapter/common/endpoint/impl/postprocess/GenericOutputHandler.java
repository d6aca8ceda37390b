/*
 * Runs an input through a FunctionChain built around a starting function, and lets callers add
 * work on the input side by prepending functions or strategies over the input type I. Adding never
 * reassigns the final chain field; the extended chain goes to the subclass's getInstance instead,
 * which returns a new handler of the self type T, so calls can be chained fluently.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.postprocess;

import com.ibm.sterling.afc.services.provider.ivadapter.common.creation.Factory;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.chain.FunctionChain;
import com.ibm.sterling.afc.services.provider.ivadapter.common.strategy.Strategy;

public abstract class GenericOutputHandler<T extends GenericOutputHandler<T, I, O, E, FE>, I, O, E extends RuntimeException, FE extends RuntimeException> implements Function<I, O , E>, Factory<Function<? super I, ? extends O , ? extends E> , T, FE> {
	private final FunctionChain<I, O, E> functionChain;
	
	protected GenericOutputHandler(final Function<? super I, ? extends O , ? extends E> inputTransformer) {
		functionChain = new FunctionChain<I, O, E>(inputTransformer);
	}

	@Override
	public O execute(final I input) throws E {
		return getFunctionChain().execute(input);
	}
	
	public T prepend(final Function<? super I, ? extends I , ? extends E> outputFunction) {
		final FunctionChain<I, O, E> newChain = getFunctionChain().prepend(outputFunction);
		
		return getInstance(newChain);
	}
	
	public T prepend(final Strategy<? super I, ? extends E> outputStrategy) {
		final FunctionChain<I, O, E> newChain = getFunctionChain().prepend(outputStrategy);
		
		return getInstance(newChain);
	}

	@Override
	public String toString() {
		return getFunctionChain().toString();
	}
	
	protected FunctionChain<I, O, E> getFunctionChain() {
		return functionChain;
	}
}
