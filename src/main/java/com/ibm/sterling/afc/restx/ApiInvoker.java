/*
 * Runs a named API or service for a REST caller, but only after the configured filter accepts the
 * name and the input document. The filter then checks the output before it is returned. For the
 * duration of each call, the environment's user id is copied onto YFCUserContext. A closeable
 * holder restores the previous user id when the call ends, whether it returns or throws.
 */
package com.ibm.sterling.afc.restx;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.yfc.core.YFCUserContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class ApiInvoker implements IApiInvoker {
  private final RestConfig	cfg;
  private final YIFApi		api;

  ApiInvoker(RestConfig cfg, YIFApi api){
    this.cfg = cfg;
    this.api = api;
  }

  /**
   * Holds the user id that was current before a call so that close() can write it back; a null
   * previous id is written back as null.
   */
  private static class UserContext implements AutoCloseable {
    private final String oldUser;
    UserContext(String oldUser) { this.oldUser = oldUser; }
    @Override
    public void close() { YFCUserContext.getInstance().setUserId(oldUser); }
  }
  
  /**
   * Skips copying the environment's user only for the "login" API, and only when the environment
   * has one. The returned context's close() writes back the thread's user from before the call.
   */
  private static UserContext applyUserContext(YFSEnvironment env, String apiName) {
    UserContext previous = new UserContext(YFCUserContext.getInstance().getUserId());
    if (!"login".equals(apiName)) {
      if (env.getUserId() != null) YFCUserContext.getInstance().setUserId(env.getUserId());
    }
    return previous;
  }
  
   @Override
  public YFCDocument invoke(YFSEnvironment env, String apiName, YFCDocument inDoc) throws Exception {
    // The try-with-resources block restores the previous user on every exit path, including the
    // 404 and validation exceptions thrown below.
    try ( UserContext user = applyUserContext(env, apiName) ) {
      // An unexposed name is rejected as 404 before any validation or invocation happens.
      if (!cfg.getFilter().isExposedXAPI(apiName)) {
        throw new ServletResponseException(HttpServletResponse.SC_NOT_FOUND, new UnsupportedOperationException(apiName));
      }
      cfg.getFilter().validateInputXML(apiName, inDoc, env);
      // A null input document is passed to the API as a null DOM document instead of failing.
      Document output = api.invoke(env, apiName, (inDoc==null)?null:inDoc.getDocument());
      YFCDocument outDoc = (output==null) ? null : YFCDocument.getDocumentFor(output);
      // Output validation still runs when the API returns null, and it receives a null document.
      cfg.getFilter().validateOutputXML(apiName, outDoc, env);
      return outDoc;
    }
  }
  
  @Override
  public YFCDocument executeFlow(YFSEnvironment env, String serviceName, YFCDocument inDoc) throws Exception {
    // The service name is not passed here, and null never equals "login", so a service call always
    // takes the environment's user when the environment has one.
    try ( UserContext user = applyUserContext(env, null) ) {
      if (!cfg.getFilter().isExposedService(serviceName)) {
        throw new ServletResponseException(HttpServletResponse.SC_NOT_FOUND, new UnsupportedOperationException(serviceName));
      }
      cfg.getFilter().validateServiceInputXML(serviceName, inDoc, env);
      Document output = api.executeFlow(env, serviceName, (inDoc==null)?null:inDoc.getDocument());
      YFCDocument outDoc = (output==null) ? null : YFCDocument.getDocumentFor(output);
      cfg.getFilter().validateServiceOutputXML(serviceName, outDoc, env);
      return outDoc;
    }
  }
}
