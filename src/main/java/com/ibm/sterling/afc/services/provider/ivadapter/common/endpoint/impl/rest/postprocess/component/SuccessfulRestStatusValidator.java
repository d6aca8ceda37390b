/*
 * Checks that a Response carries a 2xx status and otherwise throws InvalidRestStatusCodeException
 * quoting the code and the response; as a Strategy it returns nothing and leaves the response
 * untouched.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.component;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.strategy.Strategy;

public class SuccessfulRestStatusValidator implements Strategy<Response, SuccessfulRestStatusValidator.InvalidRestStatusCodeException> {

	@Override
	public void perform(final Response input) {
		final int status = input.getStatus();
		// Bounds are inclusive: 200 and 299 pass, while 199 or 300 throw.
		if (status < 200 || status > 299) {
			throw new InvalidRestStatusCodeException("Response has Non 2xx Status Code: " + input.getStatus() + " For Response:\n" + input.toString());
		}
		
	}
	
	public static class InvalidRestStatusCodeException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public InvalidRestStatusCodeException(final String message) {
			super(message);
		}
	}
	
	@Override
	public String toString() {
		return "Rest Response 2xx Status Validator";
	}

}
