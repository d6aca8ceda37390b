/*
 * Stand-in for the host platform's HTMLEncode: escapes text for HTML through commons-lang3.
 */
package com.pelmevel.yfc.ui.backend.util;

import org.apache.commons.lang3.StringEscapeUtils;

public class HTMLEncode {

	@SuppressWarnings("deprecation")
	public static String htmlEscape(String text) {
		return StringEscapeUtils.escapeHtml4(text);
	}
}
