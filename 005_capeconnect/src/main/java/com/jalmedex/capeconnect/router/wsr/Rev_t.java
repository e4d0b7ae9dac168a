/*
 * Holds an array of Via_t entries inside a nested sequence object, plus an array of arbitrary XML
 * attributes kept on the outer object. The sequence is created lazily, so the outer via accessors
 * never see a null sequence and simply forward to it.
 */
package com.jalmedex.capeconnect.router.wsr;

import com.jalmedex.serialization.generated.GeneratedCode;
import com.jalmedex.serialization.generated.GeneratedDelegatingType;
import com.jalmedex.xml.schema.types.AnyAttribute;

import java.io.Serializable;

public class Rev_t implements GeneratedDelegatingType, Serializable {

    private static final String[] _fields_ = {
        "rev_tSequence"
    };
    private static final String[] _attributes_ = {
        "anyAttributes"
    };

    private Rev_tSequence rev_tSequence;
    private AnyAttribute[] anyAttributes;

    /**
     * Builds an empty sequence on first call and keeps it, so later calls share that instance
     * until setRev_tSequence replaces it. Setting null makes the next call create a fresh one.
     */
    public Rev_tSequence getRev_tSequence() {
        if (rev_tSequence == null) {
            rev_tSequence = createRev_tSequence();
        }
        return rev_tSequence;
    }

    public void setRev_tSequence(Rev_tSequence sequence) {
        this.rev_tSequence = sequence;
    }

    public static Rev_tSequence createRev_tSequence() {
        return new Rev_tSequence();
    }

    /**
     * Returns null until setVia stores an array, because a new sequence starts with no via array.
     */
    public Via_t[] getVia() {
        return getRev_tSequence().getVia();
    }

    public void setVia(Via_t[] via_array) {
        getRev_tSequence().setVia(via_array);
    }

    public AnyAttribute[] getAnyAttributes() {
        return anyAttributes;
    }

    public void setAnyAttributes(AnyAttribute[] anyAttributes) {
        this.anyAttributes = anyAttributes;
    }

    public static class Rev_tSequence implements GeneratedCode {

        private static final String[] _fields_ = {
            "via"
        };

        private Via_t[] via;

        public Via_t[] getVia() {
            return via;
        }

        public void setVia(Via_t[] array) {
            this.via = array;
        }
    }
}
