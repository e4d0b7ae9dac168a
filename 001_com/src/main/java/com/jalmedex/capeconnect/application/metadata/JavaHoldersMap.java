package com.jalmedex.capeconnect.application.metadata;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * Maps a Java class together with its XML type to the holder class used for it.
 */
public interface JavaHoldersMap extends Serializable {
    
    Class getHolderTypeFor(Class aJavaClass, QName anXmlType);
    
    /**
     * a default implementation of the JavaHoldersMap
     * interface. Returns null signifying that we
     * don't know about holders for this type
     */
    JavaHoldersMap NULL_IMPL = new JavaHoldersMap() {
        public Class getHolderTypeFor(Class aJavaClass, QName anXmlType) {
            // Null means no holder is known, so callers must accept a null holder type.
            return null;
        }
    };

}
