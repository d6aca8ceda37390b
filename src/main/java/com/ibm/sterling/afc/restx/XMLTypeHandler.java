/*
 * Formats REST request bodies, results and errors as XML. Request bodies are parsed directly into
 * a YFCDocument, and results are serialized with a content type that defaults to application/xml.
 * Errors become an Errors/Error document whose attributes are mirrored as Attribute child
 * elements, with an optional Stack CDATA section. List output is the same as single output.
 */
package com.ibm.sterling.afc.restx;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.CDATASection;

public class XMLTypeHandler implements XapiResource.TypeHandler {

	public XMLTypeHandler() {
		
	}

	/**
	 * baseApi is unused; the body is parsed from the stream EncodingUtil provides for the request.
	 */
	@Override
	public YFCDocument toXML(final HttpServletRequest req, String baseApi) throws Exception {		
		return YFCDocument.parse(EncodingUtil.getInputStream(req));
	}

	@Override
	public ServletResponse toOutput(final YFCDocument output) {
		return toOutput(output, null);
	}
	
	@Override
	public ServletResponse toOutput(final YFCDocument output, ContentTypeHandler.ContentType contentType) {
		return getResponse(HttpServletResponse.SC_OK, output, contentType);
	}
	
	/**
	 * Shared by success output (status 200) and error output (the exception's status).
	 */
	private ServletResponse getResponse(int status, final YFCDocument output, ContentTypeHandler.ContentType contentType){
		ServletResponse ret = new ServletResponse(status);
		ret.setBody(output.getString());
		if(contentType != null){
			ret.setContentType(contentType.getName());
		} else {
			ret.setContentType(ContentTypeHandler.ContentType.APPLICATION_XML.getName());
		}
		return ret;
	}
	
	/**
	 * The request and respHeaders are ignored, since XML has no separate list form here.
	 */
	@Override
	public ServletResponse toListOutput(HttpServletRequest req, Map<String, String> respHeaders, final YFCDocument output, ContentTypeHandler.ContentType contentType) throws IOException {
		return toOutput(output, contentType);
	}

	@Override
	public ServletResponse toListOutput(HttpServletRequest req, Map<String, String> respHeaders, final YFCDocument output) throws IOException {
		return toListOutput(req, respHeaders, output, null);
	}

	@Override
	public String getName() {
		return "XML";
	}

	@Override
	public ServletResponse toOutput(final ServletResponseException e) {
		return toOutput(e, null);
	}

	/**
	 * Each error attribute appears twice, for example ErrorCode="E1" as an attribute and as an
	 * Attribute element with Name "ErrorCode" and Value "E1". HttpCode comes from the status, and
	 * moreInfo entries appear only as child elements. The exception's headers are copied onto the
	 * response.
	 */
	@Override
	public ServletResponse toOutput(final ServletResponseException e, ContentTypeHandler.ContentType contentType) {
		YFCDocument doc = YFCDocument.createDocument("Errors");
		YFCElement root = doc.getDocumentElement().createChild("Error");
		for(Map.Entry<String, String> entry : e.getAttributes().entrySet()){
			root.setAttribute(entry.getKey(), entry.getValue());
			addAttrElem(root, entry.getKey(), entry.getValue());
		}
		root.setAttribute("HttpCode", e.getStatus());
		addAttrElem(root, "HttpCode", Integer.toString(e.getStatus()));
		for(Map.Entry<String, String> entry : e.getMoreInfo().entrySet()){
			addAttrElem(root, entry.getKey(), entry.getValue());
		}
		// Null unless rest.outputStackTrace is on; CDATA keeps the stack text from being escaped.
		String fullStack = YExceptionHandler.getOutputStack(e);
		if(fullStack != null){
			YFCElement stackElem = root.createChild("Stack");
			CDATASection cdata = doc.getDocument().createCDATASection(fullStack);
			stackElem.getDOMNode().appendChild(cdata);
		}
		ServletResponse response = getResponse(e.getStatus(), doc, contentType);
		response.addHeaders(e.getHeaders());
		return response;
	}

	private void addAttrElem(YFCElement parent, String key, String value){
		YFCElement attr = parent.createChild("Attribute");
		attr.setAttribute("Name", key);
		attr.setAttribute("Value", value);
	}
	
	/**
	 * Ignores the media type settings and returns this same instance.
	 */
	@Override
	public XapiResource.TypeHandler configure(HeaderUtil.MediaType cfg) {
		
		return this;
	}

	
}
