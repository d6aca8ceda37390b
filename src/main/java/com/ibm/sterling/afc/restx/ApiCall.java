package com.ibm.sterling.afc.restx;

import com.pelmevel.yfc.dom.YFCDocument;

/**
 * One API or flow call: its name and the root tag its input takes.
 */
public class ApiCall {
	private final String inputTag;
	private final String apiName;

	/** A null input tag is taken from the API name: createOrder, getOrderList and getOrderDetails take Order. */
	public ApiCall(String inputTag, String apiName) {
		this.inputTag = inputTag;
		this.apiName = apiName;
	}

	public String getApiName() {
		return apiName;
	}

	public String getInputTag() {
		if (inputTag != null) return inputTag;
		String tag = apiName.replaceFirst("^[a-z]+", "").replaceFirst("(List|Details)$", "");
		return tag.isEmpty() ? apiName : tag;
	}

	/** The login id that the API's input names (its root's Loginid), or null. */
	public static String getLoginId(String apiName, YFCDocument inDoc) {
		return inDoc == null ? null : inDoc.getDocumentElement().getAttribute("Loginid");
	}

	/** "a-b" as {offset a, count b-a+1}; null when it is not such a range. */
	public static int[] parseBasicRange(String range) {
		int dash = range.indexOf('-');
		try {
			int first = Integer.parseInt(range.substring(0, dash).trim());
			int last = Integer.parseInt(range.substring(dash + 1).trim());
			return first < 0 || last < first ? null : new int[] { first, last - first + 1 };
		} catch (RuntimeException e) {
			return null;
		}
	}
}
