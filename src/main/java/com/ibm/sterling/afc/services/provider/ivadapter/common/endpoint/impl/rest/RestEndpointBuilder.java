/*
 * Builds REST endpoints on GenericEndpointBuilder keyed by the REST_ACTION enum: each builder
 * pairs a core function that handles an input with a mapper that picks the action for that input.
 * getCoreEndpointBuilder wires the ready-made HTTP variant, where a RequestInvocationHandler takes
 * Request objects through the given client using the raw request and response transformers, and
 * the mapper reads the action from the request's method string.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.builder.GenericEndpointBuilder;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.process.RequestInvocationHandler;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.process.transformer.RawRequestTransformer;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.process.transformer.RawResponseTransformer;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.type.REST_ACTION;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;

import org.apache.http.impl.client.CloseableHttpClient;

public class RestEndpointBuilder<I, O, E extends RuntimeException> extends GenericEndpointBuilder<REST_ACTION, I, O, E> {

	public RestEndpointBuilder(final Function<? super I, ? extends O, ? extends E> coreEndpointFunction, final Function<? super I, ? extends REST_ACTION, ? extends E> mapper) {
		super(REST_ACTION.class, coreEndpointFunction, mapper);
		
	}
	
	protected RestEndpointBuilder(final EndpointInfo<REST_ACTION, I, O, E> input) {
		super(input);
	}

	public static RestEndpointBuilder<Request, Response, RuntimeException> getCoreEndpointBuilder(final CloseableHttpClient client) {
		return new RestEndpointBuilder<Request , Response, RuntimeException>( new RequestInvocationHandler(client, new RawRequestTransformer(), new RawResponseTransformer()),
		 new Function<Request, REST_ACTION, RuntimeException>() {

			@Override
			public REST_ACTION execute(Request input) {
				// Enum valueOf needs an exact, case-sensitive match with a constant name, so a
				// method string that names no constant throws IllegalArgumentException and a null
				// method throws NullPointerException, and either escapes execute.
				return REST_ACTION.valueOf(input.getMethod());
			}
			 
			@Override
			public String toString() {
				return "Method to Rest Action Converter";
			}
		});
	}
}
