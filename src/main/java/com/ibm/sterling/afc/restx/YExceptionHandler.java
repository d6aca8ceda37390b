/*
 * Converts any exception into a ServletResponseException that carries an HTTP status and error
 * attributes for the type handlers to render. A ServletResponseException is returned unchanged.
 * YFCException and YFSException map to 400 with ErrorCode, ErrorDescription and
 * ErrorUniqueExceptionId taken from their error XML. Other exceptions map to 500 after being
 * wrapped into the same XML form. Extra Error attributes become moreInfo when
 * rest.outputErrorAttributes is on, and getOutputStack gives stack text only when
 * rest.outputStackTrace is on.
 */
package com.ibm.sterling.afc.restx;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

public class YExceptionHandler {
	public static ServletResponseException wrap(final Exception e) {
		if (e instanceof ServletResponseException) {
			return (ServletResponseException) e;
		}
		ServletResponseException ret;
		if (e instanceof YFCException) {
			ret = new ServletResponseException(HttpServletResponse.SC_BAD_REQUEST, e);
			apply(ret, (YFCException) e);
		} else if (e instanceof YFSException) {
			ret = new ServletResponseException(HttpServletResponse.SC_BAD_REQUEST, e);
			apply(ret, (YFSException) e);
		} else {
			ret = new ServletResponseException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
			apply(ret, new YFSException(new YFCException(e).getXMLErrorBuf()));
		}
		return ret;
	}

	/**
	 * For example, "Not found [UniqueExceptionId='abc']" splits into description "Not found" and
	 * id "abc"; a description without that suffix is left as is.
	 */
	private static final Pattern UUIDPattern = Pattern.compile("(.*) \\[UniqueExceptionId=\\'(.*)\\'\\]");

	private static void fixUUID(ServletResponseException ret) {
		String desc = ret.getAttribute("ErrorDescription");
		if (desc != null) {
			Matcher m = UUIDPattern.matcher(desc);
			if (m.matches()) {
				ret.setAttribute("ErrorDescription", m.group(1));
				ret.setAttribute("ErrorUniqueExceptionId", m.group(2));
			}
		}
	}

	/**
	 * The three main attributes are copied even when null. The rest.outputErrorAttributes flag is
	 * checked here and again inside applyAll.
	 */
	private static void apply(ServletResponseException ret, final YFCException e) {
		ret.setAttribute("ErrorCode", e.getAttribute("ErrorCode"));
		ret.setAttribute("ErrorDescription", e.getAttribute("ErrorDescription"));
		ret.setAttribute("ErrorUniqueExceptionId", e.getAttribute("ErrorUniqueExceptionId"));
		if(YFCConfigurator.getInstance().getBooleanProperty("rest.outputErrorAttributes", true)){
			YFCElement errorElem = e.getXML().getDocumentElement().getChildElement("Error", true);
			applyAll(ret, errorElem);
		}
		fixUUID(ret);
	}

	/**
	 * The message is parsed as XML, and only non-void values are copied. Any parse failure is
	 * swallowed, leaving just the status and cause.
	 */
	private static void apply(ServletResponseException ret, YFSException e) {
		try {
			YFCDocument doc = YFCDocument.getDocumentFor(e.getMessage());
			YFCElement elem = doc.getDocumentElement().getChildElement("Error", true);
			apply(ret, elem, "ErrorCode");
			apply(ret, elem, "ErrorDescription");
			apply(ret, elem, "ErrorUniqueExceptionId");
			applyAll(ret, elem);
			fixUUID(ret);
		} catch (Exception badex) {
			YFCCommon.noop();
		}

	}

	/**
	 * Skips names already set as main attributes and any name containing "Stack" or
	 * "SQLStatement", so those never reach moreInfo.
	 */
	private static void applyAll(ServletResponseException ret, final YFCElement errorElem) {
		if(YFCConfigurator.getInstance().getBooleanProperty("rest.outputErrorAttributes", true)){
			for (YFCElement attrElem : errorElem.getChildren("Attribute")) {
				String name = attrElem.getAttribute("Name");
				if (name != null && ret.getAttribute(name) == null && !name.contains("Stack") && !name.contains("SQLStatement")) {
					ret.setMoreInfo(name, attrElem.getAttribute("Value"));
				}
			}
		}
		
		
	}

	private static void apply(ServletResponseException ret, final YFCElement elem, final String attr) {
		String val = elem.getAttribute(attr);
		if (!YFCCommon.isVoid(val)) {
			ret.setAttribute(attr, val);
		}
	}

	/**
	 * Off by default; a null result tells callers to omit the stack.
	 */
	static String getOutputStack(Exception e) {
		if(YFCConfigurator.getInstance().getBooleanProperty("rest.outputStackTrace", false)){
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return sw.toString();
		}
		return null;
	}
}
