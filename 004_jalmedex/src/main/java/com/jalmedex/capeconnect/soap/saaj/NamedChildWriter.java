/*
 * Writes an element's start tag and attributes, then only the children matching the configured
 * names, in the order of that name array. Each name is looked up with getElementByName on its URI
 * and local name. Names with no matching child are skipped, and all other children are left out of
 * the output.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCAttr;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.CCNode;
import com.jalmedex.xml.dom.CCNodeWriter;

import java.io.IOException;
import java.io.Writer;

import javax.xml.soap.Name;

import org.w3c.dom.NamedNodeMap;

/**
 * Writes an element with only the named children, in the order of the given names.
 */
public class NamedChildWriter implements CCNodeWriter {
    Name[] childNames;

    public NamedChildWriter(Name[] childNames) {
        super();
        this.childNames = childNames;
    }

    public Name[] getChildNames() {
        return childNames;
    }

    public void write(CCNode node, Writer writer) throws IOException {
        CCElement element = (CCElement)node;
        String prefix = element.getPrefix();
        String localName = element.getLocalName();

        // A null or empty prefix writes the bare local name in both the start and end tags.
        boolean writePrefix = (prefix != null && prefix.length() > 0);

        writer.write('<');
        if (writePrefix) {
            writer.write(prefix);
            writer.write(':');
        }
        writer.write(localName);

        NamedNodeMap attributes = element.getAttributes();
        if (attributes.getLength() > 0) {
            // Attributes are walked through sibling links starting from item(0), not by index.
            for (CCAttr attr = (CCAttr)attributes.item(0); attr != null; attr = (CCAttr)attr.getNextSibling()) {
                attr.write(writer);
            }
        }

        boolean childWritten = false;
        // The order of childNames, not document order, decides the output order: with names {B,
        // A}, child B is written before A.
        for (int i=0; i < childNames.length; i++) {
            Name name = childNames[i];
            CCElement child =
                element.getElementByName(name.getURI(), name.getLocalName());

            if (child != null) {
                // The start tag is closed only when the first matching child is found, so the
                // writer can still fall back to a self-closing tag.
                if (!childWritten) {
                    writer.write('>');
                    childWritten = true;
                }

                child.write(writer);
            }
        }

        // If none of the names match, the element is written as "<prefix:local .../>", even if it
        // has other children.
        if (!childWritten) {
            writer.write("/>");
        }
        else {
            writer.write("</");
            if (writePrefix) {
                writer.write(prefix);
                writer.write(':');
            }
            writer.write(localName);
            writer.write('>');
        }
    }

}
