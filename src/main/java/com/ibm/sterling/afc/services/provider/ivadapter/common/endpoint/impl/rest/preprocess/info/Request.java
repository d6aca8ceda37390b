package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info;

import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;

import java.net.URI;
import java.util.List;

/**
 *
 * Interface wrapping HTTP Request information
 *
 */
public interface Request {
      /**
       *
       * Retrieves the HTTP method for this request object
       *
       * @return the method of this request
       */
      public String getMethod();

      /**
       *
       * Provides a request object with the given HTTP method
       *
       * @param method - the new HTTP method for this request object
       * @return a request object with the given method
       */
      public Request setMethod(String method);

      /**
       *
       * Retrieves the URL for this request object
       *
       * @return the URL of this request object
       */
      public URI getURI();

      /**
       *
       * Provides a request object with the given URL
       *
       * @param uri - the new URL for this request object
       * @return a request object with the given URL
       */
      public Request setURI(URI uri);

      /**
       *
       * Retrieves the body for this request object
       *
       * @return the body of this request object
       */
      public String getBody();

      /**
       *
       * Provides a request object with the given body
       *
       * @param body - the new body for this request object
       * @return a request object with the given body
       */
      public Request setBody(String body);

      /**
       *
       * Retrieves the headers for this request object
       *
       * @return the headers for this request object
       */
      public List<KVPair<String, String>> getHeaders();

      /**
       *
       * Provides a request object with the given headers
       *
       * @param headers - the new headers for this request object
       * @return a request object with the given headers
       */
      public Request setHeaders(List<KVPair<String, String>> headers);

      /**
       *
       * Retrieves the parameters for this request object
       *
       * @return the parameters for this request object
       */
      public List<KVPair<String, String>> getParameters();

      /**
       *
       * Provides a request object with the given parameters
       *
       * @param parameters - the new parameters for this request object
       * @return a request object with the given parameters
       */
      public Request setParameters(List<KVPair<String, String>> parameters);	
}
