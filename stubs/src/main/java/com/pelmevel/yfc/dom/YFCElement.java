/*
 * Stand-in for the host platform's YFCElement: a wrapper around a real DOM element.
 */
package com.pelmevel.yfc.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.obbenor.baseutil.SCXmlUtil;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;

public class YFCElement {

	private final Element element;

	private YFCElement(Element element) {
		this.element = element;
	}

	static YFCElement wrap(Element element) {
		return element == null ? null : new YFCElement(element);
	}

	/** Child elements in document order, usable both in a for-each loop and as an iterator. */
	public static class YFCIterable implements Iterable<YFCElement>, Iterator<YFCElement> {
		private final Iterator<YFCElement> it;

		YFCIterable(List<YFCElement> elements) {
			it = elements.iterator();
		}

		public Iterator<YFCElement> iterator() {
			return this;
		}

		public boolean hasNext() {
			return it.hasNext();
		}

		public YFCElement next() {
			return it.next();
		}
	}

	public Node getDOMNode() {
		return element;
	}

	public String getTagName() {
		return element.getTagName();
	}

	public String getNodeName() {
		return element.getNodeName();
	}

	public YFCDocument getOwnerDocument() {
		return YFCDocument.getDocumentFor(element.getOwnerDocument());
	}

	/** The attribute's value, or null when it is absent. */
	public String getAttribute(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public boolean hasAttribute(String name) {
		return element.hasAttribute(name);
	}

	/** The attribute as a number, 0 when it is absent or blank. */
	public int getIntAttribute(String name) {
		String value = getAttribute(name);
		return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
	}

	/** True for "Y" (or "true"). */
	public boolean getBooleanAttribute(String name) {
		String value = getAttribute(name);
		return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
	}

	public void setAttribute(String name, String value) {
		element.setAttribute(name, value);
	}

	public void setAttribute(String name, int value) {
		element.setAttribute(name, String.valueOf(value));
	}

	/** A date or timestamp in its text form, yyyy-MM-dd'T'HH:mm:ss.SSS. */
	public void setAttribute(String name, YDate value) {
		element.setAttribute(name, value.getString());
	}

	/** The attribute read as a timestamp in the form yyyy-MM-dd'T'HH:mm:ss.SSS, or null when it is absent. */
	public YTimestamp getYTimestampAttribute(String name) {
		String value = getAttribute(name);
		return value == null ? null : YTimestamp.newMutableTimestamp(value);
	}

	/** Removes the attribute and gives back the value it had, or null. */
	public String removeAttribute(String name) {
		String value = getAttribute(name);
		element.removeAttribute(name);
		return value;
	}

	public Map<String, String> getAttributes() {
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			attrs.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
		}
		return attrs;
	}

	public String getNodeValue() {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				return element.getTextContent();
			}
		}
		return null;
	}

	public void setNodeValue(String value) {
		element.setTextContent(value);
	}

	public YFCElement createChild(String name) {
		return wrap(SCXmlUtil.createChild(element, name));
	}

	public YFCElement getChildElement(String name) {
		return getChildElement(name, false);
	}

	/** The first child element of that name; created when absent and create is true, else null. */
	public YFCElement getChildElement(String name, boolean create) {
		return wrap(SCXmlUtil.getChildElement(element, name, create));
	}

	public YFCIterable getChildren() {
		return getChildren(null);
	}

	public YFCIterable getChildren(String name) {
		List<YFCElement> children = new ArrayList<YFCElement>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
				children.add(wrap((Element) n));
			}
		}
		return new YFCIterable(children);
	}

	@Override
	public String toString() {
		return YFCDocument.toXml(element);
	}
}
