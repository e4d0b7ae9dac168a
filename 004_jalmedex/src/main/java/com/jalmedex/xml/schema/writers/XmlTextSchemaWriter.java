/*
 * Serializes a SOM Schema to XML text by building a DOM with DOMSchemaWriter, printing its root
 * element into a string with Dom2Writer, and keeping the result for getXmlText.
 */
package com.jalmedex.xml.schema.writers;

import com.jalmedex.xml.schema.SchemaValidityException;
import com.jalmedex.xml.schema.SchemaWriter;
import com.jalmedex.xml.schema.som.Schema;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Dumps a SOM schema to a xml text representation.
 *
 */
public class XmlTextSchemaWriter implements SchemaWriter {
	
	private String xmlText;
	
	public void write(Schema schema) throws IOException, SchemaValidityException {
		DOMSchemaWriter domWriter = new DOMSchemaWriter();
		domWriter.write(schema);		
		Document doc = domWriter.getDocument();
		// With no document or no root element, xmlText keeps whatever the previous write left.
		if (doc != null) {
			Element root = doc.getDocumentElement();
			if (root != null) {
				Dom2Writer domPrinter = new Dom2Writer();
				StringWriter sWriter = new StringWriter();
	    		try {
					domPrinter.print(root, sWriter);
					xmlText = sWriter.toString();
				} catch (TransformerException e) {
					// Only the message of the TransformerException is carried into the
					// IOException.
					throw new IOException(e.getMessage());
				}    		
			}		
		}
	}
	
	public String getXmlText() {
		return xmlText;
	}
		
}
