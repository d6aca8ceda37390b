/*
 * Checks a REST Response's status code as one Strategy step. Any code outside 200 to 299 is logged
 * with the response body and turned into an unchecked InvalidRestStatusCodeException. The
 * exception message includes error text taken from the response by an optional RestErrorReader.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.RestErrorReader;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.strategy.Strategy;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Validates if rest status 2**. If not throws invalid rest exception. 
 */
public class SuccessfulRestStatusValidator
        implements Strategy<Response, SuccessfulRestStatusValidator.InvalidRestStatusCodeException> {

    private static final YFCLogCategory _cat = YFCLogCategory.instance(SuccessfulRestStatusValidator.class);
    private final RestErrorReader errorReader;

    public SuccessfulRestStatusValidator(final RestErrorReader errorReader){
        this.errorReader = errorReader;
    }

    @Override
    public void perform(final Response input) {
        int status = input.getStatus();
        if (!this.isSuccessStatus(status)) {
            _cat.error("Received failure status code:" + status + " in response:" + input + " with body:"
                    + (input != null ? input.getBody() : null));
            // With no reader, the error text is "", so for a 404 the message becomes "Remote
            // response: 404: ".
            String error = errorReader != null ? errorReader.getErrorMessage(input) : "";
            throw new InvalidRestStatusCodeException("Remote response", status, error);
        }
    }

    /**
     * The range is inclusive: 200 and 299 pass, while 199 and 300 fail. Subclasses can override
     * this method to accept other codes.
     */
    protected boolean isSuccessStatus(int status) {
        return status >= 200 && status <= 299;
    }

    @Override
    public String toString() {
        return "Rest Response 2xx Status Validator";
    }

    /**
     * Extends RuntimeException, so perform can throw it without declaring it and callers need not
     * catch it.
     */
    public static class InvalidRestStatusCodeException extends RuntimeException {

        private final String remoteResponse;
        private final int remoteStatusCode;
        private static final long serialVersionUID = 1L;

        public InvalidRestStatusCodeException(final String message) {
            // -1 and null mean there is no status or response, so a message "x" becomes "x: -1:
            // null".
            this(message, -1, null);
        }

        public InvalidRestStatusCodeException(String message, int status, String remoteResponse) {
            super(message + ": " + status + ": " + remoteResponse);
            this.remoteResponse = remoteResponse;
            remoteStatusCode = status;
        }

        public String getRemoteResponse() {
            return remoteResponse;
        }

        public int getRemoteStatusCode() {
            return remoteStatusCode;
        }

    }

}
