/*
 * Stand-in for the host platform's YFCException: an unchecked error with a code, a description and
 * named attributes, given as the platform's error XML.
 */
package com.pelmevel.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * An unchecked exception whose message is its own error XML, in which ErrorCode and
 * ErrorDescription are held apart from the other named attributes, and those attributes keep the
 * order they were set in. Wrapping anything but a YFCException takes the cause's class name as the
 * code and the cause's message as the description.
 */
public class YFCException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	private String errorDescription;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public YFCException(String errorCode) {
		this.errorCode = errorCode;
	}

	public YFCException(String errorCode, String errorDescription) {
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
	}

	/** Wraps the cause; a wrapped YFCException keeps its code, description and attributes. */
	public YFCException(Throwable cause) {
		super(cause);
		if (cause instanceof YFCException) {
			YFCException inner = (YFCException) cause;
			this.errorCode = inner.errorCode;
			this.errorDescription = inner.errorDescription;
			this.attributes.putAll(inner.attributes);
		} else {
			this.errorCode = cause.getClass().getName();
			this.errorDescription = cause.getMessage();
		}
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public String getAttribute(String name) {
		if ("ErrorCode".equals(name)) {
			return errorCode;
		}
		return "ErrorDescription".equals(name) ? errorDescription : attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		if ("ErrorCode".equals(name)) {
			errorCode = value;
		} else if ("ErrorDescription".equals(name)) {
			errorDescription = value;
		} else {
			attributes.put(name, value);
		}
	}

	/** &lt;Errors&gt;&lt;Error ErrorCode ErrorDescription&gt;&lt;Attribute Name Value/&gt;...&lt;/Error&gt;&lt;/Errors&gt; */
	public YFCDocument getXML() {
		YFCDocument doc = YFCDocument.createDocument("Errors");
		YFCElement error = doc.getDocumentElement().createChild("Error");
		if (errorCode != null) {
			error.setAttribute("ErrorCode", errorCode);
		}
		if (errorDescription != null) {
			error.setAttribute("ErrorDescription", errorDescription);
		}
		for (Map.Entry<String, String> attr : attributes.entrySet()) {
			YFCElement elem = error.createChild("Attribute");
			elem.setAttribute("Name", attr.getKey());
			elem.setAttribute("Value", String.valueOf(attr.getValue()));
		}
		return doc;
	}

	public String getXMLErrorBuf() {
		return getXML().getString();
	}

	@Override
	public String getMessage() {
		return getXMLErrorBuf();
	}
}
