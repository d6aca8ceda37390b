package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;

/**
 * Reads the remote side's error message out of a failed response.
 */
public interface RestErrorReader {

    /**
     * @return the message, or null when the response carries none
     */
    String getErrorMessage(Response failedResponse);
}
