package com.jalmedex.ws.addressing.impl;

import com.jalmedex.ws.addressing.AddressingProvider;
import com.jalmedex.ws.addressing.ReferenceParameters;

/**
 * Implementation class for abstract model class 'ReferenceParameters'. Not for
 * direct use or extension.
 */
public class ReferenceParametersImpl
    extends ElementAndAttributeExtensible
        implements ReferenceParameters {

    /**
     * Holds only inherited extension elements and attributes; validate accepts any content, so an
     * empty instance passes validation.
     */
    public ReferenceParametersImpl (AddressingProvider provider) {
        super(provider);
    }

    /** @see WsaModelObject#validate() */
    public void validate()
        throws IllegalStateException {
    }

} // end of class ReferenceParametersImpl
