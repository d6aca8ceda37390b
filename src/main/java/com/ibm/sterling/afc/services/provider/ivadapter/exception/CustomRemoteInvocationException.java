/*
 * Wraps a failed call to a Function in a message that names the function by its toString and
 * includes the input document, serialized by a shared DocumentToStringConverter.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.exception;

import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.impl.DocumentToStringConverter;

import org.w3c.dom.Document;

public class CustomRemoteInvocationException extends RuntimeException{
	private static final long serialVersionUID = 1L;

	private static final Function<Document, String, ? extends RuntimeException> stringTransformer = new DocumentToStringConverter();
	
	public CustomRemoteInvocationException(Function<?, ?, ?> function, Document inputDoc, Exception cause){
		super(generateExceptionMessage(function, inputDoc), cause);
	}
	
	private static String generateExceptionMessage(Function<?, ?, ?> function, Document inputDoc){
		// Built in a static method because the message must exist before the super constructor
		// runs.
		return "Remote Invocation On Function: " + function + "\n" + "Failed For Input Document:\n" + stringTransformer.execute(inputDoc);
	}
}
