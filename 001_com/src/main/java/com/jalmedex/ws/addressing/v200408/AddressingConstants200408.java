/*
 * Supplies the element names, fault names and relationship URI for one WS-Addressing namespace,
 * which is the 2004/08 namespace when the no-argument constructor is used. The constructor builds
 * the fault and metadata names once from the namespace it is given, and the getters return those
 * stored values. Getters for names that this class does not define return null.
 */
package com.jalmedex.ws.addressing.v200408;

import com.jalmedex.ws.addressing.impl.AddressingConstantsImpl;

import java.net.URI;

import javax.xml.namespace.QName;

public class AddressingConstants200408 extends AddressingConstantsImpl {
    public  static final String NSURI =
            "http://schemas.xmlsoap.org/ws/2004/08/addressing";

    private final QName invalidAddressingPropertyQName;
    private final QName messageAddressingHeaderRequiredQName;
    private final QName metaDataQName;

    /**
     * This is a prefixed literal, not a full URI. getReplyRelationshipURI returns it unchanged,
     * and the provider uses it as the relationship type it attaches to replies.
     */
    private static final String replyRelationshipURI =
            "wsa:Reply";

    /**
     * The namespace also goes to the superclass, so the inherited names and the three names built
     * here all share one namespace.
     */
    public AddressingConstants200408(String wsns) {
        super(wsns);
        invalidAddressingPropertyQName  = new QName(wsns, "InvalidMessageInformationHeader");
        messageAddressingHeaderRequiredQName = new QName(wsns, "MessageInformationHeaderRequired");
        // Metadata uses the ReferenceProperties element name, so with the default constructor
        // getMetaDataName gives {NSURI}ReferenceProperties.
        metaDataQName = new QName(wsns, "ReferenceProperties");
    }

    public AddressingConstants200408() {
        this(NSURI);
    }

    public QName getMetaDataName() {
        return metaDataQName;
    }

    public QName getInvalidAddressingHeaderQName() {
        return invalidAddressingPropertyQName;
    }
    
    /**
     * getMessageAddressingHeaderRequiredQName
     * returns the MessageInformationHeaderRequired fault
     */
    public QName getMessageAddressingHeaderRequiredQName() {
        return messageAddressingHeaderRequiredQName;
    }
    
    /**
     * getInvalidAddressQName
     * return null here
     */
    public QName getInvalidAddressQName() {
        // Callers of this getter, and of the other getters below that return null, must be able to
        // handle a null result.
        return null;
    }
    
    /**
     * getInvalidEPRQName
     * Return null here
     */
    public QName getInvalidEPRQName() {
        return null;
    }
    
    /**
     * getInvalidCardinalityQName
     * return null here
     */
    public QName getInvalidCardinalityQName() {
        return null;
    }
    
    /**
     * getMissingAddressInEPRQName
     * return null here
     */
    public QName getMissingAddressInEPRQName() {
        return null;
    }
    
    /**
     * getDuplicateMessageIDQName
     * return null here
     */
    public QName getDuplicateMessageIDQName() {
        return null;
    }
    
    /**
     * getActionMismatchQName
     * return null here
     */
    public QName getActionMismatchQName() {
        return null;
    }
    
    /**
     * getReplyRelationshipURI()
     *
     * return wsa:Reply here
     */
     public String getReplyRelationshipURI() {
         return replyRelationshipURI;
     }
     
     /**
      * getUnspecifiedMessageIDURI()
      *
      * return null here
      */
    public URI getUnspecifiedMessageIDURI() {
        // Null is returned here too, so this class has no fixed URI for an unspecified message ID.
        return null;
    } 
    
    /**
     * getUsingAddressingName()
     * return null here
     */
    public QName getUsingAddressingName() {
        return null;
    }
    
}
