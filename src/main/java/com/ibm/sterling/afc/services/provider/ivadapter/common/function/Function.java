package com.ibm.sterling.afc.services.provider.ivadapter.common.function;

/**
 * A function transforms inputs of type I to outputs of type O, or throws an exception of type E.
 *
 * @param <I> The input type.
 * @param <O> The output type.
 * @param <E> The exception type thrown.
 */
public interface Function<I,O,E extends Exception> {

	/**
	 * Execute the function on an input and produce an output or throw an exception
	 *
	 * @param input the input
	 * @return the output
	 * @throws E the exception thrown.
	 */
	O execute(final I input) throws E;
}
