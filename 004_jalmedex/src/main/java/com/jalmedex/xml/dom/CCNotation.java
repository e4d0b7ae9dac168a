package com.jalmedex.xml.dom;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Notation;

/**
 * Notation node. Unlike entities it is writable after construction, and importNode fills its ids
 * through the package-private setters.
 */
public class CCNotation extends CCNode implements Notation
{
    String name;
    String publicId;
    String systemId;

    public CCNotation(CCDocument owner, String name) {
        super(owner);
        this.name = name;
    }

    public String getNodeName() {
        return name;
    }

    public short getNodeType() {
        return NOTATION_NODE;
    }

    void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getPublicId() {
        return publicId;
    }

    void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSystemId() {
        return systemId;
    }

    /**
     * Notations produce no output.
     */
    public void write(CCNode node, Writer out) throws IOException { /* nothing */}
}
