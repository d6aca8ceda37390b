/*
 * Builds one handler per request that pairs an input format with an output format. The _format and
 * _informat parameters decide first, then the Accept header (for output) and the Content-Type
 * header (for input); whatever is still undecided defaults to JSON. Conversions are delegated to
 * the chosen JSON or XML handler. The handler also logs documents when the configured flags are
 * set, turns parse failures into 400 and stamps the request's output encoding on each response.
 * The get call may reject the request with 406 or 415 before any handler exists.
 */
package com.ibm.sterling.afc.restx;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContentTypeHandler implements XapiResource.TypeHandler {
  private static final YFCLogCategory cat = YFCLogCategory.instance(ContentTypeHandler.class);
  /**
   * Both logging flags are read once, when the class loads, so later configuration changes have no
   * effect.
   */
  private static final boolean infoApiInputXML = YFCConfigurator.getInstance().getBooleanProperty("rest.infoApiInputXML", false);
  private static final boolean infoApiOutputXML = YFCConfigurator.getInstance().getBooleanProperty("rest.infoApiOutputXML", false);
	
  static final XapiResource.TypeHandler JSON = new JSONTypeHandler(-1);

  static final XapiResource.TypeHandler XML = new XMLTypeHandler();

  /**
   * LinkedHashMap keeps insertion order; because the Accept loop uses a strict less-than, the
   * earlier-inserted type wins when two types are found at the same position.
   */
  private static Map<String, ContentType> supportedContentTypes = new LinkedHashMap<String, ContentType>();
  
  static {
	// This first use of ContentType runs its static initializers, which read JSON and XML; those
	// fields are declared above this block, so they are already set; if they were declared after
	// it, the mappings would be null. Keys are lowercased so the Content-Type lookup below ignores
	// case.
	supportedContentTypes.put(ContentType.APPLICATION_JSON.getName().toLowerCase(), ContentType.APPLICATION_JSON);
	supportedContentTypes.put(ContentType.APPLICATION_XML.getName().toLowerCase(), ContentType.APPLICATION_XML);
	supportedContentTypes.put(ContentType.TEXT_PLAIN.getName().toLowerCase(), ContentType.TEXT_PLAIN);
	supportedContentTypes.put(ContentType.TEXT_XML.getName().toLowerCase(), ContentType.TEXT_XML);
  }
  
  /**
   * Defines supported content-types and their handlers 
   */
  static class ContentType {
	static ContentType APPLICATION_JSON = new ContentType("application/json", JSON);
	static ContentType APPLICATION_XML = new ContentType("application/xml", XML);
	static ContentType TEXT_XML = new ContentType("text/xml", XML);
	/**
	 * text/plain is accepted as JSON input only; the Accept loop skips it because it is never
	 * available for output.
	 */
	static ContentType TEXT_PLAIN = new ContentType("text/plain", JSON, true, false);
	  
	private String name;
	private boolean inputSupported;
	private boolean outputSupported;
	private XapiResource.TypeHandler mappingTypeHandler;
	
	ContentType(String name, XapiResource.TypeHandler mappingTypeHandler, boolean inputSupported, boolean outputSupported) {
	  this(name, mappingTypeHandler);
	  this.inputSupported = inputSupported;
	  this.outputSupported = outputSupported;
	}
    ContentType(String name, XapiResource.TypeHandler mappingTypeHandler) {
      this.name = name;
      this.inputSupported = true;
      this.outputSupported = true;
	  this.mappingTypeHandler = mappingTypeHandler;
	}
	String getName() { return name; }
	boolean isInputSupported() { return inputSupported; }
	boolean isOutputSupported() { return outputSupported; }
	XapiResource.TypeHandler getMappingTypeHandler() { return mappingTypeHandler; }
  }
  
  public static XapiResource.TypeHandler get(HttpServletRequest req) {
    ServletUtils util = ServletUtils.get(req);
    XapiResource.TypeHandler inputFormat = null;
    XapiResource.TypeHandler outputFormat = null;

    String fmt = util.getParameter("_format");
    // Only the exact lowercase values "xml" and "json" count; any other value is ignored, and the
    // Accept header decides instead.
    if ("xml".equals(fmt)) outputFormat = XML;
    else if ("json".equals(fmt)) outputFormat = JSON;

    fmt = util.getParameter("_informat");
    if ("xml".equals(fmt)) inputFormat = XML;
    else if ("json".equals(fmt)) inputFormat = JSON;
    
    /*
     * Setup output format requested
     * If the output content type is not identified - e.g. by format parameter, we proceed and set it up from the Accept header
     */
	ContentType outContentTypeCalculated = null;
     if (outputFormat == null) {
    	HeaderUtil.AcceptValues  values = HeaderUtil.getAcceptHeaders(req, "Accept");
    	// When no Accept values come back, the output format stays unset and later defaults to
    	// JSON.
    	if(!values.isEmpty()) {
    	  // Collect the index of the earliest occurring content-type in Accept header
    	  int indexOfEarliestContentType = Integer.MAX_VALUE;
    		
          // From list of supported content types, evaluate the preferred content type (the one occurring first in accept-header)
          // If the outputFormat is still null then it corresponds to unsupported content types and hence we return 406 error code back to user
    	  Iterator<String> itr = supportedContentTypes.keySet().iterator();
    	  while(itr.hasNext()) {
    		ContentType curr = supportedContentTypes.get(itr.next());
    		if(curr.isOutputSupported()) {
    		  // The earliest valid position wins; for example, if application/json is found at 1
    		  // and application/xml at 0, JSON is set first and then XML replaces it, because 0 <
    		  // 1.
    		  int postn = values.find(curr.getName());
    		  if(postn < indexOfEarliestContentType && values.isValid(postn)) {
    			outContentTypeCalculated = curr;
    		    // The handler is configured with the matched Accept entry, so it can use that
    		    // entry's media type details.
    		    outputFormat = outContentTypeCalculated.getMappingTypeHandler().configure(values.get(postn));
    		    indexOfEarliestContentType = postn;
    		  }
    		}
    	  }
    	  
    	  // The Accept header had values, but none named a supported output type at a valid
    	  // position.
    	  if(outputFormat == null){
    		throw new ServletResponseException(HttpServletResponse.SC_NOT_ACCEPTABLE);
    	  }
    	}
      }
      
      /* 
       * Setup input-type requested:
       * If the input content type is not identified - e.g. by format parameter we proceed and setup this attribute
       * 		If the input content-type is application/json then inputFormat object corresponds to JSONTypeHandler
       * 		If the input content-type is application/xml then inputFormat object corresponds to XMLTypeHandler
       *		An unsupported content type causes a 415 for PUT, POST and PATCH, or when the request is not a form
       */
	if (inputFormat == null) {
	  // Content-Type is consulted only when _informat did not set the input format.
	  String type = req.getContentType();
	  if((type != null) && !(type.trim().isEmpty())) {
	    type = type.split(";")[0].trim();
		// The match is case-insensitive on the trimmed media type; parameters such as charset are
		// left out.
		ContentType requestedInputContentType = supportedContentTypes.get(type.toLowerCase());
		if((requestedInputContentType != null) && requestedInputContentType.isInputSupported()) {
		   inputFormat = requestedInputContentType.getMappingTypeHandler();
		} else {
		  String method = ServletUtils.getEffectiveMethod(req);
		  // A type that is unknown or input-only-unsupported is tolerated only for a form request
		  // using a method other than PUT, POST or PATCH; in that case the input falls back to
		  // JSON below.
		  if ("PUT".equals(method) || "POST".equals(method) || "PATCH".equals(method) || !ServletUtils.isForm(req)) {
			throw new ServletResponseException(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
		  }
		}
      }
    }
      
    if (inputFormat == null) inputFormat = JSON;
    if (outputFormat == null) outputFormat = JSON;
    EncodingUtil.Encoding outputEncoding = EncodingUtil.getOutputEncoding(req);
	return new ContentTypeHandler(inputFormat, outputFormat, outputEncoding, outContentTypeCalculated);
  }
  
  private final EncodingUtil.Encoding		outputEncoding;
  private final XapiResource.TypeHandler		inputFormat;
  private final XapiResource.TypeHandler		outputFormat;
  /**
   * This is null unless the Accept header chose the output type; it is what the output handlers
   * receive.
   */
  private final ContentType     outContentType;
  
  private ContentTypeHandler(
    XapiResource.TypeHandler inputFormat, 
    XapiResource.TypeHandler outputFormat, 
    EncodingUtil.Encoding outputEncoding
  ) {
    this(inputFormat, outputFormat, outputEncoding, null);
  } 

  private ContentTypeHandler(
    XapiResource.TypeHandler inputFormat, 
    XapiResource.TypeHandler outputFormat, 
    EncodingUtil.Encoding outputEncoding,
    ContentType outContentType
  ) {
    this.inputFormat = inputFormat;
    this.outputFormat = outputFormat;
    this.outputEncoding = outputEncoding;
    this.outContentType = outContentType;
  }
  
  @Override
  public YFCDocument toXML(HttpServletRequest req, String baseApi) throws Exception {
    // A ServletResponseException is rethrown unchanged to keep its status; any other parse failure
    // becomes 400.
    try {
      YFCDocument inDoc =  inputFormat.toXML(req, baseApi);
      if (infoApiInputXML) cat.info("InputXML for "+baseApi+": "+inDoc);
      return inDoc;
    } catch (ServletResponseException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ServletResponseException(HttpServletResponse.SC_BAD_REQUEST, ex);
    }
  }

  @Override
  public ServletResponse toOutput(YFCDocument output, ContentType contentType) throws Exception {
    return toOutput(output);
  }
  
  @Override
  public ServletResponse toOutput(YFCDocument output) throws Exception { 
    if (infoApiOutputXML) cat.info("OutputXML: "+output);
    // A null document becomes 204 with no body and no output encoding set.
    if (output == null) return new ServletResponse(HttpServletResponse.SC_NO_CONTENT);
    ServletResponse resp = outputFormat.toOutput(output, outContentType);
    resp.setOutputEncoding(outputEncoding);
    return resp;
  }
  
  @Override
  public ServletResponse toListOutput(HttpServletRequest req, Map<String, String> respHeaders, YFCDocument output, ContentType contentType) throws Exception {
    return toListOutput(req, respHeaders, output);
  }

  @Override
  public ServletResponse toListOutput(HttpServletRequest req, Map<String, String> respHeaders, YFCDocument output) throws Exception {
    if (infoApiOutputXML) cat.info("OutputListXML: "+output);
    return outputFormat.toListOutput(req, respHeaders, output, outContentType);
  }
  
  @Override
  public String getName() {
    // Combines the input and output handler names, input first.
    return inputFormat.getName()+"|"+outputFormat.getName();
  }

  @Override
  public ServletResponse toOutput(ServletResponseException e, ContentType contentType) {
	return toOutput(e);  
  }
  
  @Override
  public ServletResponse toOutput(ServletResponseException e) {
    // Errors are rendered in the same output format and encoding as normal results.
    ServletResponse resp = outputFormat.toOutput(e, outContentType);
    resp.setOutputEncoding(outputEncoding);
    return resp;
  }

  @Override
  public XapiResource.TypeHandler configure(HeaderUtil.MediaType cfg) {
	return this;
  }

}
