/*
 * Converts a DOM document to a string with a JAXP identity transform; E only fills the failure
 * type that Function declares, and execute throws none of it.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.function.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a document as indented XML text. If serialization fails, the transformer's message is
 * returned instead, so it never throws a checked exception.
 */
public class DocumentToStringConverter<E extends RuntimeException> implements Function<Document, String, E> {

	@Override
	public String execute(final Document input) {
		try {
			// A fresh factory and transformer on each call, so none is shared between threads;
			// newTransformer without a stylesheet copies the source unchanged.
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			final StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(input), new StreamResult(writer));
			return writer.toString();
		} catch (final TransformerException ex) {
			// Also reached when the transformer cannot be created, since
			// TransformerConfigurationException extends TransformerException.
			return ex.getMessage();
		}
	}

	@Override
	public String toString() {
		return "Document To String Converter";
	}
}
