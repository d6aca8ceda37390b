package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.preprocess.GenericInputHandler;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;

/**
 *
 * This class can be instantiated with an input function, which will provide access
 * to the inputs for the REST service call. Then, when the service is called, the
 * inputs will be provided to the input function, computing interface compatible 
 * representation of the data.
 *
 * @param <T> - the type of input accepted by the input function
 * @param <E> - the exception that the input function can throw
 */
public class RequestHandler<T, E extends RuntimeException> 
extends GenericInputHandler<RequestHandler<T, E>, T, Request, E, RequestHandler.RequestHandlerCreationException> {
	/**
	 *
	 * Creates a new request handler with the given input function
	 *
	 * @param inputTransformer - the input function for providing compatible input
	 */
	public RequestHandler(Function<? super T, ? extends Request, ? extends E> inputTransformer) {
		// Stores the function without a null check; only getInstance rejects an unset function.
		super(inputTransformer);
	}
	
	/**
	 *
	 * Retrieves an instance of the generic handler
	 *
	 * @param input - the input function for providing compatible input
	 * @return an instance of the handler
	 * @throws RequestHandlerCreationException - thrown when the input function is unset
	 */
	@Override
	public RequestHandler<T, E> getInstance(
		Function<? super T, ? extends Request, ? extends E> input
	) {
		// A null function is refused with an unchecked exception, so callers do not have to
		// declare or catch it.
		if(input == null) {
			throw new RequestHandlerCreationException(
				"Request Handling Function Unset"
			);
		}
		
		// Each call builds a fresh handler from the given function; this handler's own function is
		// neither used nor changed.
		return new RequestHandler<>(input);
	}
	
	/**
	 *
	 * Thrown from the request handler when appropriate circumstances arise
	 *
	 */
	public static class RequestHandlerCreationException extends RuntimeException {
		/**
		 * RuntimeException is serializable, so a fixed version id is declared.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 *
		 * Creates a new request handler creation exception with the given message
		 *
		 * @param message - the exception message
		 */
		public RequestHandlerCreationException(String message) {
			super(message);
		}
	}
}
