package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;

import org.w3c.dom.Document;

/**
 * Renders the response of a remote call as a document: ResponseHeaders/Header@Name@Value, then
 * Output@Status with the body as its text.
 */
public class ResponseDocumentTransformer
        extends com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.component.ResponseDocumentTransformer {

    /**
     * @param requestParser - the parser the endpoint reads its input document with; the output
     *        document is rendered from the response alone
     */
    public ResponseDocumentTransformer(final Function<? super Document, ? extends Request, ? extends RuntimeException> requestParser) {
    }
}
