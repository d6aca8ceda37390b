/*
 * Output handler for REST responses: it runs a Response through its chain to produce a value of
 * type T, and getInstance is the factory that GenericOutputHandler.prepend uses to wrap each
 * extended chain in a new ResponseHandler.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.postprocess.GenericOutputHandler;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;

public class ResponseHandler <T, E extends RuntimeException> extends GenericOutputHandler<ResponseHandler<T, E>, Response, T, E, ResponseHandler.ResponseHandlerCreationException> {
	
	public ResponseHandler(final Function<? super Response, ? extends T , ? extends E> inputTransformer) {
		super(inputTransformer);
	}

	@Override
	public ResponseHandler<T, E> getInstance(final Function<? super Response, ? extends T , ? extends E> input) {
		// A null function is refused up front with the creation exception, so every handler made
		// here has a function to start from.
		if(input == null) {
			throw new ResponseHandlerCreationException("Response Handling Function Unset");
		}
		return new ResponseHandler<T, E>(input);
	}
	
	public static class ResponseHandlerCreationException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public ResponseHandlerCreationException(final String message) {
			super(message);
		}
	}
}
