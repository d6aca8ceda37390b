/*
 * Converts between JSON request and response bodies and the XML documents used by the API layer.
 * An incoming body is read from the request and turned into an XML Document. Its root tag comes
 * from the X-XAPI-Tag header or, if that header is absent, from the caller's base API name.
 * Outgoing documents are converted element by element to JSONObjects, optionally wrapped with
 * paging metadata, and serialized with the configured indent into a ServletResponse that defaults
 * to application/json. Exceptions become one entry of an "errors" array, and configure returns a
 * copy with a capped indent.
 */
package com.ibm.sterling.afc.restx;

import com.ibm.sterling.afc.jsonutil.PLTJSONUtils;
import com.ibm.sterling.afc.restx.ContentTypeHandler.ContentType;
import com.ibm.sterling.afc.restx.HeaderUtil.MediaType;
import com.ibm.sterling.afc.restx.XapiResource.TypeHandler;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JSONTypeHandler implements  TypeHandler {
	
	/**
	 * Spaces per nesting level when serializing; any negative value selects compact output through
	 * the no-argument toString.
	 */
	private final int indent;
	JSONTypeHandler(int indent) {
		this.indent = indent;
	}
	private String toString(JSONObject obj) {
		try {
			if( this.indent >= 0 ) return obj.toString(indent);
			else return obj.toString();
		}
		catch( JSONException e ) {
			// If indented serialization fails, the compact form is returned so the response is
			// still produced.
			return obj.toString();
		}
	}
	private String toString(JSONArray obj) {
		try {
			if( this.indent >= 0 ) return obj.toString(indent);
			else return obj.toString();
		}
		catch( JSONException e ) {
			return obj.toString();
		}
	}
	
	private String toJSON(YFCDocument out) {
		return toString(toSimpleJSON(out.getDocumentElement()));
	}
	/**
	 * Each direct child of the root becomes one array entry; the root element and its attributes
	 * are left out here.
	 */
	private JSONArray toListJSON(YFCDocument out) {
		JSONArray arr = new JSONArray();
		for( YFCElement child : out.getDocumentElement().getChildren() ) {
			arr.add(toSimpleJSON(child));
		}
		return arr;
	}
	@SuppressWarnings("static-access")
	private JSONObject toSimpleJSON(YFCElement child) {
		try {
			// The converter wraps the element under its tag name, e.g. {"Order":{...}} for an
			// Order element, so the inner object is taken out. If that key is missing but the
			// object has exactly one key, that key's value is used instead; otherwise the whole
			// object is returned. Any failure is rethrown as an unchecked YFCException.
			JSONObject o = PLTJSONUtils.getJSONObjectFromXML((Element)child.getDOMNode(), null, null);
			JSONObject ret = o.getJSONObject(child.getTagName());
			if( ret != null ) return ret;
			if( o.length() == 1 ) {
				ret = o.getJSONObject(o.getNames(o)[0]);
			}
			return ret != null ? ret : o;
		}
		catch( Exception e ) {
			throw new YFCException(e);
		}
	}
	private Document toXML(HttpServletRequest req, String jsonData, String rootTag) {
		String tag = rootTag;
		// A request header, when present, replaces the root tag supplied by the caller.
		if( req.getHeader("X-XAPI-Tag") != null ) tag = req.getHeader("X-XAPI-Tag");
		try {
			return PLTJSONUtils.getXmlFromJSON(jsonData, tag);
		}
		catch( JSONException e ) {
			throw new YFCException(e);
		}
	}
	private String getBody(HttpServletRequest req) throws IOException {
		return EncodingUtil.getInputString(req);
	}
	public YFCDocument toXML(HttpServletRequest req, String baseApi) throws IOException {
		return YFCDocument.getDocumentFor(toXML(req, getBody(req), baseApi));
	}
	private ServletResponse getResponse(int returnCode, String json, ContentType contentType) {
		ServletResponse ret = new ServletResponse(returnCode);
		ret.setBody(json);
		if ( contentType != null ) {
			ret.setContentType(contentType.getName());
		} else {
			// With no content type given, responses are labelled application/json.
			ret.setContentType(ContentType.APPLICATION_JSON.getName());
		}
		return ret;
	}
	public ServletResponse toOutput(YFCDocument output) {
		return toOutput(output, null);
	}
	
	public ServletResponse toOutput(YFCDocument output, ContentType contentType) {
		return getResponse(HttpServletResponse.SC_OK, toJSON(output), contentType);
	}
	
	public ServletResponse toListOutput(HttpServletRequest req, Map<String, String> respHeaders, 
			YFCDocument output) {
		return toListOutput(req, respHeaders, output, null);
	}
	public ServletResponse toListOutput(HttpServletRequest req, Map<String, String> respHeaders, 
			YFCDocument output, ContentType ct) {
		JSONArray arr = toListJSON(output);
		String data;
		// Only the value Nested-Items (any letter case) wraps the array in an object; any other
		// value, or none, sends the bare array.
		if( "Nested-Items".equalsIgnoreCase(req.getHeader("X-XAPI-JSON-List-Format")) ) {
			JSONObject root = new JSONObject();
			try {
				// href rebuilds the full request URL, appending "?" and the query string only when
				// there is one.
				root.put("href", req.getRequestURL() + (req.getQueryString() == null ? "" : "?" + req.getQueryString()));
				String itemHeader = respHeaders.get("Content-Range");
				if( itemHeader != null ) {
					// For a header such as "items 0-24/100", the text between index 6 and the
					// slash, "0-24", is parsed; with no slash it runs to the end of the header.
					int p = itemHeader.indexOf('/');
					if( p < 0 ) p = itemHeader.length();
					//'items ' is 6 characters
					int[] range = ApiCall.parseBasicRange(itemHeader.substring("items ".length(), p).trim());
					if( range != null ) {
						root.put("offset", range[0]);
						root.put("limit", range[1]);
					}
					// A page size header, when present, overrides the limit taken from the range.
					String realSize = respHeaders.get("X-XAPI-Page-Size");
					if( realSize != null ) {
						root.put("limit", Integer.parseInt(realSize));
					}
				}
				root.put("items", arr);
				JSONObject header = new JSONObject();
				// The root element's attributes are copied into the "apiroot" object, so paging
				// data and root attributes reach the client together.
				if( output != null && output.getDocumentElement() != null )  {
					for( Map.Entry<String, String> entry : output.getDocumentElement().getAttributes().entrySet() ) {
						header.put(entry.getKey(), entry.getValue());
					}
				}
				root.put("apiroot", header);
				data = toString(root);
			} catch (JSONException e) {
				throw new YFCException(e);
			}
		} else {
			data = toString(arr);
		}
		return getResponse(HttpServletResponse.SC_OK, data, ct);
	}
	public String getName() {
		return "JSON";
	}
	public ServletResponse toOutput(ServletResponseException e) {
		return toOutput(e, null);
	}
	
	@SuppressWarnings("unchecked")
	public ServletResponse toOutput(ServletResponseException e, ContentType contentType) {
		JSONObject ret = new JSONObject();
		//get all attributes from provided exception
		ret.putAll(e.getAttributes());
		
		try {
			ret.put("httpcode", e.getStatus());
		} catch (JSONException e1) {
			//cannot get here
		}
		
		// ExceptionStack is added only when the handler returns a stack string.
		String fullStack = YExceptionHandler.getOutputStack(e);
		if(fullStack != null){
			try {
				ret.put("ExceptionStack", fullStack);
			} catch (JSONException e1) {
				//cannot get here
			}
		}
		
		if ( e.hasMoreInfo() ) {
			JSONObject moreInfo = new JSONObject(e.getMoreInfo());
			try {
				ret.put("MoreInfo", moreInfo);
			} catch (JSONException e1) {
				//cannot get here
			}
		}
		
		// The body ends up as {"errors":[{...}]}, with the exception's status also used as the
		// HTTP response code below.
		ret = reformatErrorStructure(ret);
		
		ServletResponse response = getResponse(e.getStatus(), toString(ret), contentType);
		
		//add headers from provided exception into response object
		response.addHeaders(e.getHeaders());
		return response;
	}
	
	//Wraps the error into an "errors" array
	private JSONObject reformatErrorStructure(JSONObject error) {
		try {
			// If building the wrapper fails, the unwrapped error object is returned at the end
			// instead.
			final JSONArray errList = new JSONArray(new Object[]{error});
			JSONObject ret = new JSONObject();
			ret.put("errors", errList);
			return ret;
		} catch (JSONException e) {
			//cannot get here
		}
		return error;
	}
	
	@Override
	public TypeHandler configure(MediaType cfg) {
		// Values above 8 are capped at 8, so indent=12 yields a new handler indenting by 8; zero
		// or negative leaves this handler and its existing indent unchanged.
		int i = cfg.getExt("indent", -1, 2);
		if( i > 8 ) i = 8;
		if( i > 0 ) return new JSONTypeHandler(i);
		else return this;
	}
}
