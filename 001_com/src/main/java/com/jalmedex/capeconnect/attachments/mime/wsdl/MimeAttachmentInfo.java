package com.jalmedex.capeconnect.attachments.mime.wsdl;

import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.AttachmentInfo;
import com.jalmedex.utils.DefaultPropertySupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *  MimeAttachmentInfo is used to store Attachment information related to a specific WSDL argument. This 
 *  information is extracted from the WSDL file. 
 *
 *@see    com.jalmedex.capeconnect.application.metadata.AttachmentInfo
 */
public class MimeAttachmentInfo extends DefaultPropertySupport implements AttachmentInfo
{
	// Content types allowed for the attachment
	private List contentTypes;
	/**
	 * Stays null unless set. Null means the content types apply to all parts.
	 */
	private ArgumentInfo argumentInfo;
	
    /**
     *  Constructor for the MimeAttachmentInfo object
     */
    public MimeAttachmentInfo() {
    	// The shared immutable empty list stands in until the first content type is added, so an
    	// instance built with no arguments allocates no list.
    	contentTypes = Collections.EMPTY_LIST;
    }
    
    
    /**
     *  Constructor for the MimeAttachmentInfo object
     *
     *@param  aContentType  the content-type of the attachment (e.g. "application/binary")
     */
    public MimeAttachmentInfo(String aContentType) {
    	contentTypes = new ArrayList(2);
        addContentType(aContentType);
    }


    /**
     *  Add the content-type of the attachment (e.g. "application/binary")
     *
     *@param  aContentType  The new contentType value
     */
    public void addContentType(String aContentType) {
        // Identity check against the shared empty list, which would throw
        // UnsupportedOperationException if added to. It is swapped for a real list on the first
        // add.
        if (contentTypes == Collections.EMPTY_LIST) contentTypes = new ArrayList(2);
        contentTypes.add(aContentType);
    }


    /**
     *  Return an Iterator of content-types (Strings) for the attachments to use with this
     *  argument
     *
     *@return    an Iterator over content types Strings
     */
    public Iterator getContentTypes() {
    	return contentTypes.iterator();
    }


    /**
     *  The number of content types added via addContentType()
     *
     *@return    the number of content types
     */
    public int getContentTypesCount() {
        return contentTypes.size();
    }
    
    /**
     *  Return the Argument Info (may be a Body Part level attachment)
     *  used to filter. (may be null - in other words, to all parts)
     */
    public ArgumentInfo getArgumentInfo() {
    	return argumentInfo;
    }
    
    /**
     *  Set the Argument Info (if a Body Part level attachment)
     *  used to filter. (may be null - in other words, to all parts)
     */
    public void setArgumentInfo(ArgumentInfo argInfo) {
    	argumentInfo = argInfo;
    }
}
