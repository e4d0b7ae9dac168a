package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.MetaData;

/**
 * Implementation class for abstract model class 'MetaData'. Not for
 * direct use or extension.
 */
public class MetaDataImpl
    extends ElementAndAttributeExtensible
        implements MetaData {

    /**
     * Holds only inherited extension elements and attributes; validate never rejects anything, so
     * an empty instance is valid.
     */
    public MetaDataImpl (AddressingProvider provider) {
        super(provider);
    }

    /** @see WsaModelObject#validate() */
    public void validate()
        throws IllegalStateException {
    }

} // end of class MetaDataImpl
