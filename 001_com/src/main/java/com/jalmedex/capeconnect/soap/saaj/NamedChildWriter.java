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
 * Instances of this class are plugged into CCElements to write only specified
 * children of the element.
 *
 */
public class NamedChildWriter implements CCNodeWriter {
    Name[] childNames;

    /**
     * Constructor.
     *
     * @param aChildNames an array of names
     */
    public NamedChildWriter(Name[] aChildNames) {
        childNames = aChildNames;
    }

    public Name[] getChildNames() {
        return childNames;
    }

    /**
     * Writes the element's start tag and attributes, then, for each name in childNames in array
     * order, the child that getElementByName returns for it. Children not named are never written.
     */
    public void write(CCNode aNode, Writer aWriter) throws IOException {
        CCElement e = (CCElement) aNode;
        String prefix = e.getPrefix();
        String name = e.getLocalName();

        // write opening tag and attributes.
        boolean havePrefix = prefix != null && prefix.length() > 0;
        aWriter.write('<');
        if (havePrefix) {
            aWriter.write(prefix);
            aWriter.write(':');
        }
        aWriter.write(name);

        NamedNodeMap attrs = e.getAttributes();
        if (attrs.getLength() > 0) {
            // Attributes are walked as a sibling chain starting from the first item, not by index.
            // The length check keeps item(0) from being read on an empty map.
            for (CCAttr a = (CCAttr) attrs.item(0); a != null;
                 a = (CCAttr) a.getNextSibling()) {
                aWriter.write(' ');
                a.write(aWriter);
            }
        }

        // write out each of the children specified by <code>childNames</code>
        // Only write the opening tag if some children are actually written.
        boolean written = false;

        Name childName;
        for (int i = 0; i < childNames.length; i++) {
            childName = childNames[i];

            // Each name writes at most one child. A name listed twice in childNames writes that
            // child twice.
            CCElement child = e.getElementByName(childName.getURI(),
                                                 childName.getLocalName());
            if (child != null) {
                // The start tag is closed only once a matching child is found, so an element with
                // no matching children can still be written as "/>".
                if (!written) {
                    aWriter.write('>');
                    written = true;
                }

                child.write(aWriter);
            }
        }

        // write closing tag
        if (!written) {
            // No named child was present, e.g. "<env:Fault a='x'/>".
            aWriter.write("/>");
        } else {
            aWriter.write("</");
            if (havePrefix) {
                aWriter.write(prefix);
                aWriter.write(':');
            }
            aWriter.write(name);
            aWriter.write('>');
        }
    }
}
