package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.PropertySupport;

import java.io.Serializable;
import java.util.Iterator;

/**
 * the AttachmentInfo class models the metadata required to process
 * an attachment
 */

public interface AttachmentInfo extends PropertySupport, Serializable {
    
    /**
     * Content types accumulate across calls; getContentTypesCount reports how many were added.
     */
    void addContentType(String aString);

    Iterator getContentTypes();

    int getContentTypesCount();

    ArgumentInfo getArgumentInfo();
    void setArgumentInfo(ArgumentInfo anArgInfo);
}
