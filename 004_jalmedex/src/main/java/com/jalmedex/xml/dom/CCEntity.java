package com.jalmedex.xml.dom;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Entity;

/**
 * Entity node. It is read-only once constructed. The package-private setters do not check that, so
 * importNode can fill it.
 */
public class CCEntity  extends CCParentNode implements Entity
{
    String name;
    String publicId;
    String systemId;
    String notationName;

    CCEntity(CCDocument owner, String name) {
        super(owner);
        this.name = name;
        setReadOnly(true);
    }

    public String getNodeName() {
        return name;
    }

    public short getNodeType() {
        return ENTITY_NODE;
    }
    
    public String getNotationName() {
        return notationName;
    }


    void setNotationName(String notationName) {
        this.notationName = notationName;
    }


    public String getPublicId() {
        return publicId;
    }


    void setPublicId(String publicId) {
        this.publicId = publicId;
    }


    public String getSystemId() {
        return systemId;
    }


    void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    /**
     * Emits the name and ids inside angle brackets with no escaping.
     */
    public void write(CCNode node, Writer out) throws IOException {
        out.write('<');
        out.write(name);
        if(publicId != null) {
            out.write(" publicId='");
            out.write(publicId);
            out.write('\'');
        }
        if(systemId != null) {
            out.write(" systemId='");
            out.write(systemId);
            out.write('\'');
        }
        out.write('>');
    }

}
