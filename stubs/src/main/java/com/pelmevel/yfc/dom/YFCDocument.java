/*
 * Stand-in for the host platform's YFCDocument: a wrapper around a real DOM document.
 */
package com.pelmevel.yfc.dom;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.pelmevel.yfc.util.YFCException;

public class YFCDocument {

	private final Document doc;

	private YFCDocument(Document doc) {
		this.doc = doc;
	}

	static DocumentBuilder builder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new YFCException(e);
		}
	}

	public static YFCDocument createDocument(String rootName) {
		Document doc = builder().newDocument();
		doc.appendChild(doc.createElement(rootName));
		return new YFCDocument(doc);
	}

	public static YFCDocument getDocumentFor(Document doc) {
		return doc == null ? null : new YFCDocument(doc);
	}

	public static YFCDocument getDocumentFor(String xml) {
		try {
			return new YFCDocument(builder().parse(new InputSource(new StringReader(xml))));
		} catch (SAXException | IOException e) {
			throw new YFCException(e);
		}
	}

	public static YFCDocument parse(InputStream in) throws SAXException, IOException {
		return new YFCDocument(builder().parse(in));
	}

	public Document getDocument() {
		return doc;
	}

	public YFCElement getDocumentElement() {
		return YFCElement.wrap(doc.getDocumentElement());
	}

	public YFCNodeList getElementsByTagName(String name) {
		return new YFCNodeList(doc.getElementsByTagName(name));
	}

	/** The document as XML text, without the XML declaration. */
	public String getString() {
		return toXml(doc);
	}

	@Override
	public String toString() {
		return getString();
	}

	static String toXml(Node node) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
