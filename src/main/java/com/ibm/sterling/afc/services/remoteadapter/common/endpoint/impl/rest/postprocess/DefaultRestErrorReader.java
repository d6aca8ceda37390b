/*
 * Pulls a readable error text out of a failed REST response by parsing its body as JSON into a Map
 * with Gson. It prefers the error_message field, falls back to message, and returns null when the
 * body is not valid JSON or has neither field.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Map;

/**
 * Reads error and returns as string.
 * 
 */
public class DefaultRestErrorReader implements RestErrorReader {

    private static final YFCLogCategory _cat = YFCLogCategory.instance(DefaultRestErrorReader.class);
    private static final Gson gsonParser = new Gson();

    @Override
    public String getErrorMessage(final Response failedResponse) {
        String message = null;
        Map map = null;
        String respBody = failedResponse.getBody();
        try {
            // Try to pull out only the detailed message returned by rest server. in case
            // the body is an json.
            map = gsonParser.fromJson(respBody, Map.class);
        } catch (final JsonSyntaxException e) {
            if (_cat.isDebugEnabled()) {
                _cat.debug("Failed to parse error response body:" + respBody + "." + e.getMessage());
            }
        }

        // map stays null when parsing failed. When both keys exist, error_message wins, so
        // {"message":"x","error_message":"y"} gives "y".
        if (map != null) {
            if (map.get("error_message") != null) {
                // toString also turns non-string values into text, so a number like 5 comes back
                // as "5.0", since Gson reads JSON numbers into a Map as Double.
                message = map.get("error_message").toString();
            } else if (map.get("message") != null) {
                message = map.get("message").toString();
            }
        }
        return message;
    }

}
