/*
 * Attachment metadata for a MIME-bound message part. It collects the content types declared for
 * the part and finds attachments in a SOAP message by matching their content-id headers. A
 * reference is normalized before the comparison: a leading cid: scheme is stripped and the rest is
 * wrapped in angle brackets.
 */
package com.jalmedex.capeconnect.application.metadata.wsdl.mime;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.capeconnect.application.metadata.AttachmentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

public class MimeAttachmentInfo implements AttachmentInfo {

    private List contentTypes;

    public MimeAttachmentInfo() {
        // A shared immutable empty list until the first content type is added; addContentType
        // recognizes it by identity and replaces it with a fresh list.
        contentTypes = Collections.EMPTY_LIST;
    }

    public MimeAttachmentInfo(String aContentType) {
        contentTypes = new ArrayList(2);
        addContentType(aContentType);
    }

    public void addContentType(String aContentType) {
        if (contentTypes==Collections.EMPTY_LIST) {
            contentTypes = new ArrayList(2);
        }

        contentTypes.add(aContentType);
    }

    public Iterator getContentTypes() {
        return contentTypes.iterator();
    }

    public int getContentTypesCount() {
        return contentTypes.size();
    }

    public String createID() {
        return (new CCDataSource()).getExternalId();
    }

    public String id2header(String anId) {
        String result = removeCid(anId);
        if(result.startsWith("<") == false) {
            // For example, "cid:part1" becomes "<part1>", while "<part1>" is returned unchanged.
            result = '<'+result+'>';
        }
        return result;
    }

    protected String removeCid(String id) {
        // The scheme is matched without regard to case; a string that is exactly "cid:" is left as
        // is, because its length must exceed four.
        if(id.length() > 4 && id.charAt(3) == ':' && "cid:".equals(id.substring(0,4).toLowerCase())) {
            return id.substring(4);
        }
        return id;
    }

    public AttachmentPart findAttachmentByRef(String aRef, SOAPMessage aSoapMessage) {
        // convert the ref into a 'cid header'
        String _cidHeader = id2header(aRef);

        // loop over all the attachments in the message, and find the correct one
        Iterator _allParts = aSoapMessage.getAttachments();
        if (_allParts!=null) {
            while(_allParts.hasNext()) {
                AttachmentPart _apx = (AttachmentPart)_allParts.next();
              String[] _hdrVal = _apx.getMimeHeader("content-id");
              // Only the first content-id value is compared, exactly and with case; if no
              // attachment matches, the method returns null.
              if (_hdrVal!=null && _hdrVal.length > 0 && _hdrVal[0].equals(_cidHeader)) {
                return _apx;
              }
            }
        }
        return null;
    }
}
