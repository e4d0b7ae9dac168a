/*
 * Turns a schema into XML text: DOMSchemaWriter builds a DOM document, then Dom2Writer prints its
 * root element into a StringWriter, and the result is kept for getXmlText. Call write before
 * reading the text.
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

public class XmlTextSchemaWriter implements SchemaWriter {

    /**
     * Stays null until a write yields a document with a root element; a later write that yields
     * none keeps the earlier text.
     */
    private String xmlText;
    private boolean validate = true;

    public XmlTextSchemaWriter() {
    }

    public XmlTextSchemaWriter(boolean validate) {
        this.validate = validate;
    }

    public void write(Schema schema) throws IOException, SchemaValidityException
    {
        DOMSchemaWriter domWriter = new DOMSchemaWriter(validate);
        domWriter.write(schema);

        Document doc = domWriter.getDocument();
        if (doc != null) {
            Element root = doc.getDocumentElement();
            if (root != null) {
                Dom2Writer domPrinter = new Dom2Writer();
                StringWriter sWriter = new StringWriter();
                try {
                    domPrinter.print(root, sWriter);
                    xmlText = sWriter.toString();
                } catch (TransformerException e) {
                    // Only the message is carried over, so write keeps its declared exceptions.
                    throw new IOException(e.getMessage());
                }
            }
        }

    }

    public String getXmlText()
    {
        return xmlText;
    }
}
