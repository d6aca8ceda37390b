package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info;

import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;

import java.util.List;

/**
 *
 * Interface wrapping HTTP Response information
 *
 */
public interface Response {
      /**
       *
       * Retrieve the status code for this response object
       *
       * @return the status code of this response
       */
      public int getStatus();

      /**
       *
       * Retrieve the headers for this response object
       *
       * @return the headers for this response object
       */
      public List<? extends KVPair<String, String>> getHeaders();

      /**
       *
       * Retrieve the body of this response object
       *
       * @return the response body
       */
      public String getBody();
}
