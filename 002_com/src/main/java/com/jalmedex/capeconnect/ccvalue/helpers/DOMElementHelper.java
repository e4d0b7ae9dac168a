package com.jalmedex.capeconnect.ccvalue.helpers;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueHelper;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.utils.DOMUtils;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 *  Helper to hide the representation of DOM elements within
 *  the ccvalue model as Base-64 encoded XML data. If the
 *  <em>feature/serialization/DOMAsAttachment</em> flag is active and
 *  explicit and a mime assistant is available, the document text will
 *  be sent as a MIME-type attachment with the content-type
 *  <em>text/xml; charset=utf-8</em>.
 */
public class DOMElementHelper implements CCValueHelper {

    //------------------------------------------------------------------
    //  Constants
    //------------------------------------------------------------------

    /** Module ID. */
    private static final String     MODULE =
            "common.ccvalue.helpers.DOMElementHelper";

    /** Logger. */
    private static final Logger     logger        = LogControl.getLogger(MODULE);

    /** Debugger. */
    private static final DebugFlag  DEBUG         = DebugControl.getDebugFlag(MODULE);

    /** Debug flags for MIME attachment support. */
    private static final DebugFlag  featureDOMAsAttachment          =
            DebugControl.getDebugFlag("feature/serialization/DOMAsAttachment");

    /** Name of class that acts as a mime assistant. */
    private static final String     CLASS_MIME_ASSISTANT =
            "com.jalmedex.capeconnect.ccvalue.helpers.DOMElementMimeAssistantImpl";


    //------------------------------------------------------------------
    //  Class members
    //------------------------------------------------------------------

    /** Assistant for creating mime attachments. */
    private static DOMElementMimeAssistant  mimeAssistant;


    //------------------------------------------------------------------
    //  Public methods
    //------------------------------------------------------------------

    /**
     *  Creates and returns an instance-value for the specified
     *  representation.
     */
    public Object toInstanceValue(
        Class           jtype,
        CCValue         representation
    ) throws CCValueException {
        Object value = null;

        // A representation whose string value is null yields null without parsing.
        String xmlText =
            (String)representation.getValueAs(String.class);

        if (xmlText != null) {
            // The leased builder is handed back in the finally block on both success and failure.
            DocumentBuilder builder = DOMUtils.leaseDocumentBuilder();
            Document document;
            try {
                InputSource src =
                    new InputSource(new StringReader(xmlText));
                document = builder.parse(src);

                // Only an exact Document.class request gets the whole document; any other jtype,
                // including null, gets the root element.
                if (jtype == Document.class) {
                    value = document;
                }
                else {
                    value = document.getDocumentElement();
                }
            }
            catch (Exception ex) {
                throw new CCValueException(
                    "failed converting value to XML DOM: "
                        + ex.getMessage());
            }
            finally {
                DOMUtils.releaseDocumentBuilder(builder);
            }
        }

        return value;
    }

    /**
     *  Creates and returns a representation for the specified
     *  instance-value.
     */
    public CCValue toRepresentation(
        Object          value,
        CCValueProvider provider
    ) throws CCValueException {
        CCValue ccvalue = null;
        if (value == null) {
            ccvalue = provider.getNullValue();
        }
        else {
            /*
             * Just build the attachment or base64 and return as either
             * Base64Binary or mime attachment.
             */
            String xmlText = null;
            Object payload = null;
            try {
                Element element;
                // For a Document only its document element is passed to the writer.
                if (value instanceof Document) {
                    element = ((Document)value).getDocumentElement();
                }
                else {
                    // A value that is neither Document nor Element fails this cast and is reported
                    // by the catch below.
                    element = (Element)value;
                }
                Dom2Writer  domWriter = getDOMWriter();

                // 2048 is only the starting capacity; the buffer grows as needed.
                StringWriter out = new StringWriter(2048);
                domWriter.print(element, out);

                xmlText = out.toString();
                // Closing a StringWriter has no effect; the text is already captured.
                out.close();
            }
            catch (Exception ex) {
                throw new CCValueException(
                    "failed to convert DOM element to text: "
                        + ex.getMessage());
            }

            try {
                // An attachment is attempted only when the flag is both active and explicit and an
                // assistant can be loaded.
                if (featureDOMAsAttachment.isActive() &&
                        featureDOMAsAttachment.isExplicit()) {
                    DOMElementMimeAssistant ma = getMimeAssistant();
                    if (ma != null) {
                        payload = ma.getMimeAttachment("utf-8", xmlText);
                    }
                }

                // Also covers an assistant that returned null: the fallback is Base64 of the UTF-8
                // bytes.
                if (payload == null) {
                    payload = new Base64Binary(xmlText.getBytes("utf-8"));
                }
            }
            catch (UnsupportedEncodingException unee) {
                // Every Java platform must support UTF-8, so this is treated as an internal error
                // rather than a conversion failure.
                throw new InternalError("failed to find utf-8 encoding: "
                    + unee.getMessage());
            }

            // The payload is stored with a null name; it is either the attachment object or the
            // Base64Binary.
            ccvalue = CCValueFactory.getSimpleValue(null, payload, provider);
        }
        return ccvalue;
    }


    //------------------------------------------------------------------
    //  Package methods
    //------------------------------------------------------------------

    /** Return a Dom2Writer. */
    Dom2Writer getDOMWriter() {
        try {
            // A new writer is created on every call.
            Dom2Writer domWriter =
                new Dom2Writer();
            return domWriter;
        }
         catch (Throwable ex) {
             throw new InternalError("cannot instantiate Dom2Writer: "
                 + ex);
         }
    }


    /**
     * Reflectively try and get the mime packaging class.
     * Return null if not found.
     */
    DOMElementMimeAssistant getMimeAssistant() {
        // Loading by name avoids a compile-time reference; a failed load leaves the field null, so
        // the next call tries again.
        if (mimeAssistant == null) {
            try {
                mimeAssistant = (DOMElementMimeAssistant)Class.forName(CLASS_MIME_ASSISTANT).newInstance();
            }
            catch (Exception ex) {
                // assistant not available; leave it null
            }
        }
        return mimeAssistant;
    }
}
