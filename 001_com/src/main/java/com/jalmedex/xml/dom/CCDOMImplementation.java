package com.jalmedex.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

/**
 * The DOMImplementation of the CC DOM: XML Core Levels 1 to 3 and Traversal.
 */
public class CCDOMImplementation implements DOMImplementation
{
    /** The single instance. */
    public static final CCDOMImplementation instance = new CCDOMImplementation();

    private CCDOMImplementation()
    {
    }

    /**
     * Supports "Core" and "XML" 1.0 to 3.0 and "Traversal" 2.0; a null or empty version means
     * any version. A leading '+' on the feature name is ignored.
     */
    public boolean hasFeature(String feature, String version)
    {
        if (feature == null) {
            return false;
        }
        if (feature.startsWith("+")) {
            feature = feature.substring(1);
        }
        boolean anyVersion = (version == null || version.length() == 0);
        if (feature.equalsIgnoreCase("Core") || feature.equalsIgnoreCase("XML")) {
            return anyVersion || version.equals("1.0") || version.equals("2.0") || version.equals("3.0");
        }
        if (feature.equalsIgnoreCase("Traversal")) {
            return anyVersion || version.equals("2.0");
        }
        return false;
    }

    /**
     * Creates a document type that belongs to no document yet; it joins the document it is
     * added to.
     */
    public DocumentType createDocumentType(String qualifiedName, String publicId,
                    String systemId) throws DOMException
    {
        return new CCDocumentType(new CCDocument(true), qualifiedName, publicId, systemId);
    }

    /**
     * Creates a document with the given document type, if any, and a root element when
     * qualifiedName is not null.
     */
    public Document createDocument(String namespaceURI, String qualifiedName,
                    DocumentType doctype) throws DOMException
    {
        if (doctype != null && doctype.getParentNode() != null) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "document type is in use already");
        }
        CCDocument document = new CCDocument(doctype);
        if (qualifiedName != null) {
            document.appendChild(document.createElementNS(namespaceURI, qualifiedName));
        }
        return document;
    }

    public Object getFeature(String feature, String version)
    {
        return hasFeature(feature, version) ? this : null;
    }
}
