package com.jalmedex.capeconnect.soap.v11.encoding;

import com.jalmedex.serialization.xml.XmlWriter;

/**
 * This interface is used to provide the multi-ref functionality.
 */
public interface SoapEncXmlWriter extends XmlWriter {

    /**
     * Registers a value with the writer under a specific id
     * in the serialized document.
     */
    void addMultiRef(String id, Object value);
}
