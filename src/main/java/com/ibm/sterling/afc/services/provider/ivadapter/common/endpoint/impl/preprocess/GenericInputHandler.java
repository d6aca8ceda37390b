/*
 * Runs an input through a FunctionChain built around a starting function, and lets callers add
 * work on the output side by postpending functions or strategies over the output type O. The
 * extended chain is handed to the subclass's getInstance, which returns a new handler of the self
 * type T, while this handler's final chain field is not reassigned.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.preprocess;

import com.ibm.sterling.afc.services.provider.ivadapter.common.creation.Factory;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.chain.FunctionChain;
import com.ibm.sterling.afc.services.provider.ivadapter.common.strategy.Strategy;

public abstract class GenericInputHandler<T extends GenericInputHandler<T, I, O, E, FE>, I, O, E extends RuntimeException, FE extends RuntimeException> implements Function<I, O , E>, Factory<Function<? super I, ? extends O , ? extends E> , T, FE> {
	private final FunctionChain<I, O, E> functionChain;
	
	protected GenericInputHandler(final Function<? super I, ? extends O , ? extends E> inputTransformer) {
		functionChain = new FunctionChain<I, O, E>(inputTransformer);
	}

	@Override
	public O execute(final I input) throws E {
		return getFunctionChain().execute(input);
	}
	
	/**
	 * The function maps O to O, so it can only reshape or check what the chain has already
	 * produced.
	 */
	public T postpend(final Function<? super O, ? extends O , ? extends E> outputFunction) {
		final FunctionChain<I, O, E> newChain = getFunctionChain().postpend(outputFunction);
		
		return getInstance(newChain);
	}
	
	public T postpend(final Strategy<? super O, ? extends E> outputStrategy) {
		final FunctionChain<I, O, E> newChain = getFunctionChain().postpend(outputStrategy);
		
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
