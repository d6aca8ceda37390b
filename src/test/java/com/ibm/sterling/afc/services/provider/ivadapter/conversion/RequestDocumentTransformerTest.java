/*
 * Round-trips a DELETE request with no body: RequestDocumentTransformer turns it into a document,
 * and DocumentRequestTransformer turns that document back into a request. The method and URI
 * survive the trip and the body stays null.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.conversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URI;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.impl.DefaultRequest;

class RequestDocumentTransformerTest {

	@Test
	void aRequestWithoutABodyBecomesADocumentAndComesBack() throws Exception {
		Request sent = new DefaultRequest("DELETE", new URI("http://localhost/orders/K1"), new ArrayList<>(), new ArrayList<>(), null);
		Request back = new DocumentRequestTransformer().execute(new RequestDocumentTransformer().execute(sent));
		assertEquals("DELETE", back.getMethod());
		assertEquals(sent.getURI(), back.getURI());
		assertNull(back.getBody());
	}
}
