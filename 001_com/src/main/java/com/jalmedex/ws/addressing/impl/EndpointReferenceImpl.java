/*
 * Holds a WS-Addressing endpoint reference made of a required address plus optional metadata and
 * reference parameters, on top of the provider-aware base class ElementAndAttributeExtensible. The
 * metadata and reference-parameter getters create an empty part from the provider on first access,
 * so callers can fill them in without null checks. validate and clone read the fields directly, so
 * a part that was never set or fetched counts as absent. Equality is by identity only.
 */
package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.AttributedURI;
import com.jalmedex.ws.addressing.EndpointReference;
import com.jalmedex.ws.addressing.MetaData;
import com.jalmedex.ws.addressing.ReferenceParameters;

/**
 * Implementation class for abstract model class 'EndpointReference'. Not for
 * direct use or extension.
 */
public class EndpointReferenceImpl
    extends ElementAndAttributeExtensible
        implements EndpointReference {

    // Fields ---------------------------------------------------------------

    private AttributedURI        address;
    /**
     * Stays null until set or until its getter first runs; validate and clone skip a null part.
     */
    private MetaData             metaData;
    private ReferenceParameters  referenceParameters;

    // Constructors ---------------------------------------------------------

    public EndpointReferenceImpl (AddressingProvider provider,
                                  AttributedURI address) {
        // Leaves metadata and reference parameters null; the getters create them when first asked.
        this(provider, address, null, null);
    }
    
    /**
     * Full constructor for <code>EndpointReference</code>.
     */
    public EndpointReferenceImpl (AddressingProvider provider, 
                                  AttributedURI address, 
                                  MetaData metaData, 
                                  ReferenceParameters referenceParameters) {
        super(provider);
        this.address              = address;
        this.metaData             = metaData;
        this.referenceParameters  = referenceParameters;
    }

    // Public methods -------------------------------------------------------

    /** @see EndpointReference#getAddress() */
    public AttributedURI getAddress() {
        return address;
    }

    /** @see EndpointReference#setAddress(AttributedURI) */
    public void setAddress (AttributedURI address) {
        this.address = address;
    }
    
    /** @see EndpointReference#getMetaData() */
    public MetaData getMetaData() {
        // Because the part is created here, this getter never returns null; after
        // setMetaData(null) the next call returns a new empty MetaDataImpl instead of the old
        // value.
        if (metaData == null)
            metaData = new MetaDataImpl(getProvider());
        return metaData;
    }

    /** @see EndpointReference#setMetaData(MetaData) */
    public void setMetaData (MetaData metaData) {
        this.metaData = metaData;
    }
    
    /** @see EndpointReference#getReferenceParameters() */
    public ReferenceParameters getReferenceParameters() {
        // Same lazy creation as getMetaData, so reference parameters can be added without first
        // setting a container.
        if (referenceParameters == null)
            referenceParameters = new ReferenceParametersImpl(getProvider());
        return referenceParameters;
    }

    /** @see EndpointReference#setReferenceParameters(ReferenceParameters) */
    public void setReferenceParameters (ReferenceParameters referenceParameters) {
        this.referenceParameters = referenceParameters;
    }
    
    /** @see WsaModelObject#validate() */
    public void validate()
        throws IllegalStateException {
        // Only the address is mandatory. The optional parts are validated whenever they are
        // non-null, and that includes an empty part created only by calling its getter.
        if (address == null)
            throw new IllegalStateException("missing Address property in EndpointReference");
        address.validate();
        if (metaData != null)
            metaData.validate();
        if (referenceParameters != null)
            referenceParameters.validate();
    }

   /**
     * @see EndpointReference#clone()
     */
    public Object clone() {
        // super.clone gives a copy that still points at the same part objects. Each non-null part
        // is then replaced by the result of its own clone(), and null parts stay null, so the copy
        // keeps its own lazy creation.
        EndpointReferenceImpl theClone = (EndpointReferenceImpl) super.clone();
        theClone.address 
            = (address == null ? null : (AttributedURI) address.clone());
        theClone.metaData 
            = (metaData == null ? null : (MetaData) metaData.clone());
        theClone.referenceParameters 
            = (referenceParameters == null 
            ? null 
            : (ReferenceParameters) referenceParameters.clone());
        return theClone;
    }
    
    /**
     * Identity comparison: two references with the same address are still unequal. hashCode stays
     * consistent because equal objects are the same object.
     */
    public boolean equals (Object rhs) {
        return this == rhs;
    }

    public int hashCode() {
        int result = super.hashCode();
        // Mixes the address hash into the base hash, using 0 for a null address; for example, base
        // 7 and address hash 3 give 29*7+3 = 206.
        result = 29 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

} // end of class EndpointReferenceImpl
