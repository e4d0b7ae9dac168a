package com.jalmedex.capeconnect.attachments.mime;

import com.jalmedex.capeconnect.attachments.mime.wsdl.MimeAttachmentInfo;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.utils.uid.UUID;
import com.jalmedex.utils.uid.UUIDGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

/**
 * Static helpers for reading MIME headers and for creating and resolving Content-IDs.
 */
public final class MIMEHelper {
    private static final UUIDGenerator uuidGen = UUIDGenerator
            .getDefaultInstance();

    public static final String PROP_DOMAIN_NAME = "wsi-attachments.domain.name";

    /**
     * Resolved once and cached for the whole process; later changes to the system property have no
     * effect.
     */
    private static String domainName;

    private MIMEHelper() {}

    /**
     * Read the headers for the Mime message from the stream, leaving the stream
     * positioned at the start of the message (or attachment data).
     */
    public static final CCMessageHeaders readHeaders(InputStream is)
            throws IOException {
        try {
            CCMessageHeaders headers = CCMessageFactory.getInstance()
                    .createDefaultHeaders();
            // InternetHeaders consumes the header block up to its terminating blank line, leaving
            // the stream at the body.
            InternetHeaders iHeaders = new InternetHeaders(is);
            if (iHeaders != null) {
                @SuppressWarnings("unchecked")
                Enumeration<Header> iter = iHeaders.getAllHeaders();
                while (iter.hasMoreElements()) // javamail api
                {
                    Header _javamailHdr = iter.nextElement();
                    String _hdrName = _javamailHdr.getName();
                    headers.setHeader(_hdrName, _javamailHdr.getValue());
                }
            }
            return headers;
        } catch (MessagingException e) {
            // Only the class name and message of the MessagingException are kept; the cause is not
            // chained.
            throw new IOException(new StringBuffer()
                    .append(e.getClass().getName()).append(": ").append(
                            e.getMessage()).toString());
        }
    }

    // ----------------------------------------------------------
    // Helpers
    // ----------------------------------------------------------

    /**
     * Need unique id for argument that is an attachment (used as Content-ID and
     * optionally as an href in an element).
     */
    public static String createPartID(MimeAttachmentInfo info) {
        UUID uuid = uuidGen.newUUID();
        // Example: part "photo" gives "photo=<uuid>@tempuri.org" when no domain can be found.
        return new StringBuffer().append(info.getArgumentInfo().getPartName())
                .append('=').append(uuid).append('@').append(getDomainName())
                .toString();
    }

    /**
     * Create a unique ID, e.g. for the ROOT soap part.
     */
    public static String createRootID() {
        return new StringBuffer().append(uuidGen.newUUID().toString()).append(
                '@').append(getDomainName()).toString();
    }

    /**
     * Domain name from the system property, else from the local host name,
     * else "tempuri.org".
     */
    public static String getDomainName() {
        // Order of preference: system property, then the local host's domain, then "tempuri.org".
        if (domainName == null) {
            domainName = System.getProperty(PROP_DOMAIN_NAME);
        }
        if (domainName == null) {
            // try a default way based on local name

            InetAddress address;
            try {
                address = InetAddress.getLocalHost();
                String host = address.getCanonicalHostName();
                String ip = address.getHostAddress();
                // getCanonicalHostName returns the IP text when the name cannot be resolved, so
                // that case is skipped.
                if (host != null && !host.equals(ip)) {
                    int index = host.indexOf('.');
                    // Keeps everything after the first dot: "host.example.com" gives
                    // "example.com"; a name without a dot, or starting with one, leaves domainName
                    // null.
                    if (index > 0) {
                        domainName = host.substring(index + 1);
                    }
                }
            } catch (Exception e) {
                // don't care
            }

        }
        if (domainName == null) {
            domainName = "tempuri.org";
        }
        return domainName;
    }

    /**
     * Public helper method to lookup an attachment in a SOAPMessage based on
     * its id.
     */
    public static AttachmentPart findAttachmentByRef(String aRef,
            SOAPMessage aSoapMessage) {
        if (aRef == null || aRef.length() == 0) {
            return null;
        }

        // if enclosed in angle brackets and begins with "cid:", strip the prefix
        if ((aRef.length() > 6 && aRef.charAt(0) == '<')
                && aRef.charAt(aRef.length() - 1) == '>'
                && "cid:".equals(aRef.substring(1, 5).toLowerCase())) {

            aRef = new StringBuffer().append('<')
                    .append(aRef.substring(5)).toString();
        } else // if just begins with cid
        if (aRef.toLowerCase().startsWith("cid:")) {
            aRef = new StringBuffer().append('<').append(aRef.substring(4))
                    .append('>').toString();
        } else // not enclosed in braces
        if (aRef.charAt(0) != '<') {
            aRef = new StringBuffer().append('<').append(aRef).append('>')
                    .toString();
        }

        // search the attachments by content-id
        @SuppressWarnings("unchecked")
        Iterator _allParts = aSoapMessage.getAttachments();
        while (_allParts.hasNext()) {
            AttachmentPart _apx = (AttachmentPart) _allParts.next();
            // Compares only the first content-id header, exactly and case-sensitively.
            String[] _hdrVal = _apx.getMimeHeader("content-id");
            if (_hdrVal != null && _hdrVal.length > 0
                    && _hdrVal[0].equals(aRef))
                return _apx;
        }

        return null;
    }

    /**
     * Find attachment part by looking for a ContentID that starts with
     * '&lt;' partName '='.
     */
    public static AttachmentPart findWsiAttachment(SOAPMessage soapMsg,
            String partName) {

        // Matching on "<partName=" including the '=' keeps part "a" from matching "<ab=...>"; the
        // first match in message order wins.
        String toFind = new StringBuffer().append('<').append(partName).append(
                '=').toString();

        // get list of parts
        Iterator iter = soapMsg.getAttachments();
        while (iter.hasNext()) {
            AttachmentPart attachment = (AttachmentPart) iter.next();
            String contentId = attachment.getContentId();
            if (contentId != null && contentId.startsWith(toFind)) {
                return attachment;
            }
        }

        // nothing found
        return null;
    }

}
