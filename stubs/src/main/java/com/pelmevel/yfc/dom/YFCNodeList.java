/*
 * Stand-in for the host platform's YFCNodeList: the elements of a DOM node list.
 */
package com.pelmevel.yfc.dom;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YFCNodeList {

	private final NodeList nodes;

	YFCNodeList(NodeList nodes) {
		this.nodes = nodes;
	}

	public int getLength() {
		return nodes.getLength();
	}

	public Object item(int index) {
		return YFCElement.wrap((Element) nodes.item(index));
	}
}
