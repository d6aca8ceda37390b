/*
 * Stand-in for the host platform's YFCDataTypeManager: reads a data types document.
 */
package com.pelmevel.yfc.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

import com.pelmevel.yfc.dom.YFCDocument;

public class YFCDataTypeManager {

	/** The document of a classpath resource of that name, else of that file. */
	public YFCDocument getDataTypeXML(String file) throws SAXException, IOException {
		InputStream resource = YFCDataTypeManager.class.getResourceAsStream(file);
		try (InputStream in = resource != null ? resource : new FileInputStream(file)) {
			return YFCDocument.parse(in);
		}
	}
}
