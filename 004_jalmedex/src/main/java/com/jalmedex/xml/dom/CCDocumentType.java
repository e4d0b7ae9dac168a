package com.jalmedex.xml.dom;

import java.io.IOException;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Default DocumentType implementation
 *
 * @see org.w3c.dom.DocumentType
 */
public class CCDocumentType extends CCParentNode implements DocumentType {

    /**
     * Any of name, publicId and systemId may be null. They are stored as given.
     */
    CCDocumentType(CCDocument owner, String name, String publicId, String systemId) {
        super(owner);
        this.name = name;
        this.publicId = publicId;
        this.systemId = systemId;
    }

    /**
     * Retrieve the node name of this doc type node.
     *
     * @return Name of the DOCTYPE node
     */
    public String getNodeName() {
        return name;
    }

    /**
     * get the type of this node.
     *
     * @return Constant representing a DOCTYPE node
     */
    public short getNodeType() {
        return Node.DOCUMENT_TYPE_NODE;
    }


    /**
     * Unsupported.  Return null.
     */
    public NamedNodeMap getEntities() {
        // Always null, so callers must check for null before reading entities.
        return null;
    }

    /**
     * Internal subset is same as no subset.  Return null.
     */
    public String getInternalSubset() {
        return null;
    }

    /**
     * Retrieve the name of this doc type node.
     *
     * @return Name of the DOCTYPE node
     */
    public String getName() {
        return name;
    }

    /**
     * Unsupported.  Return null.
     */
    public NamedNodeMap getNotations() {
        return null;
    }

    /**
     * Set the PUBLIC Id for the DTD
     *
     * @param value Public Id
     */
    public void setPublicId(String value) {
        publicId = value;
    }

    /**
     * Get the PUBLIC Id for the DTD
     *
     * @return Public Id
     */
    public String getPublicId() {
        return publicId;
    }

    /**
     * Set the SYSTEM filename for the DTD
     *
     * @param value System Id
     */
    void setSystemId(String value) {
        systemId = value;
    }

    /**
     * Get the SYSTEM filename for the DTD
     *
     * @return System Id
     */
    public String getSystemId() {
        return systemId;
    }

    /**
     * Empty, so no DOCTYPE declaration is ever written for this node.
     */
    public void write(CCNode node, java.io.Writer out) throws IOException {
    }

    String name;
    String publicId;
    String systemId;
}
