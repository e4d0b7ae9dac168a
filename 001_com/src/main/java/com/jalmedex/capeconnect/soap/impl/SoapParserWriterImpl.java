/*
 * Converts between the framework's CCMessage and a SAAJ SOAPMessageContext in both directions.
 * messageToSoap parses the root part text into a DOM document, wraps it in a SOAP part, and copies
 * the message and root-part headers and any attachments across. soapToMessage goes the other way:
 * it writes the envelope document back to text, sets the fault flag, and copies attachments and
 * headers onto the CCMessage. A per-thread Cache holds the parser and a reusable StringWriter, so
 * each use must reset or release them before the next call on that thread. System properties
 * choose the parser class and whether the XML is printed to standard output.
 */
package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.saaj.CCMimeHeaders;
import com.jalmedex.capeconnect.soap.saaj.CCSoapBody;
import com.jalmedex.capeconnect.soap.saaj.CCSoapEnvelope;
import com.jalmedex.capeconnect.soap.saaj.CCSoapMessage;
import com.jalmedex.capeconnect.soap.saaj.CCSoapPart;
import com.jalmedex.capeconnect.soap.saaj.SAAJConstants;
import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.capeconnect.soap.saaj.SAAJXmlParser;
import com.jalmedex.capeconnect.soap.saaj.SoapCCDOMProvider;
import com.jalmedex.capeconnect.transport.BadRequestException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringInternTable;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.dom.CCDOMParser;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.utils.DOMUtils;
import com.jalmedex.xml.utils.XmlFormatter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Default implmenetation of SoapParserWriter.
 */
public class SoapParserWriterImpl
    implements SoapParserWriter

{
    private static final I18NHelper resources = I18NHelper.getInstance(SoapParserWriterImpl.class);

    /** Toggle SAAJ parser */
    private static final String PROP_USE_SAAJ_PARSER = "soap.saaj.parser";

    /** Whether to use SAAJ parser */
    private static final boolean useSaajParser =
        TypeUtils.getboolean(System.getProperty(PROP_USE_SAAJ_PARSER), false);

    /** Toggle XML display on system.out */
    protected static boolean showXML = false;

    /**
     * Reads the showXML property once at class load; if reading or converting it throws, the flag
     * simply stays false.
     */
    static
    {
        try
        {
            String show = System.getProperty("showXML");
            if (show != null)
            {
                showXML = TypeUtils.getboolean(show);
            }
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Each thread gets its own Cache, built lazily on its first get, so the parser and writer are
     * never shared between threads.
     */
    private static final ThreadLocal cachePool = new ThreadLocal()
    {
        protected Object initialValue()
        {
            return new Cache();
        }
    };


    public SOAPMessageContext messageToSoap(CCMessage aCCMessage)
        throws Exception
    {
        // With no message there is nothing to parse: the current call context is returned with its
        // SOAP message cleared, and that context must be a SOAPMessageContext for the cast to
        // succeed.
        if (aCCMessage == null)
        {
            SOAPMessageContext _ctx =
                (SOAPMessageContext) CallContextFactory.getCurrentContext();

            _ctx.setMessage(null);
            return _ctx;
        }

        if (showXML)
        {
            System.out.println("\nmessageToSoap\n=============\n"+ new XmlFormatter().formatXmlText(aCCMessage.getRootPartText()));
        }

        CallContext callContext = aCCMessage.getCallContext();
        // The message's call context doubles as the SOAP context, so the same object is returned
        // with the new SOAP message set on it.
        SOAPMessageContext context = (SOAPMessageContext)callContext;

        CCDocument doc = this.doParse(callContext, aCCMessage);
        CCSoapPart soapPart = (CCSoapPart) SAAJUtils.getSOAPPart(doc);

        // A SOAP part already tied to the parsed document is reused; only a document without one
        // gets a new wrapper.
        if (soapPart == null)
        {
            soapPart = new CCSoapPart(doc);
        }

        // copy the root part headers onto the soap part.
        CCMessageHeaders ccHeaders = aCCMessage.getRootPart().getHeaders();
        Iterator iter = ccHeaders.nameIterator();

        while (iter.hasNext())
        {
            String name = (String) iter.next();
            soapPart.addMimeHeader(name, ccHeaders.getHeader(name));
        }

        // Message-level headers go to the SOAPMessage's MIME headers, while root-part headers went
        // to the SOAP part above, keeping the two levels apart for soapToMessage to copy back.
        ccHeaders = aCCMessage.getHeaders();

        MimeHeaders mimeHeaders = new CCMimeHeaders();
        iter = ccHeaders.nameIterator();
        while ( iter.hasNext() )
        {
            String name = (String) iter.next();
            mimeHeaders.addHeader( name, ccHeaders.getHeader(name));
        }

        SOAPMessage soapMessage = new CCSoapMessage(mimeHeaders,soapPart);

        // Attachments are copied only when present, leaving the SOAP message without attachment
        // parts otherwise.
        if (aCCMessage.getAttachmentCount() > 0)
        {
            addSoapAttachments(aCCMessage, soapMessage);
        }

        context.setMessage(soapMessage);

        return context;
    }

    /**
     * Fills ccmessage from the SOAP context; the casts require the envelope and body to come from
     * the CC SAAJ classes.
     */
    public void soapToMessage( SOAPMessageContext soapContext,
                               CCMessage ccmessage)
        throws Exception
    {
        SOAPMessage soapMessage = soapContext.getMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        CCSoapEnvelope envelope = (CCSoapEnvelope)soapPart.getEnvelope();
        CCSoapBody body = (CCSoapBody) envelope.getBody();
        ccmessage.setFault(body.hasFault());

        CCElement envelopeElement = envelope.getCCElement();
        CCDocument document = envelopeElement.getOwner();
        // The envelope's first child element is taken as the header candidate; if that element is
        // the body itself, there is no header and nothing is changed.
        CCElement header = envelopeElement.getFirstChildElement();
        CCElement bodyElement = body.getCCElement();
        Node headerBefore = null;

        //check the header for removal.
        //an empty header is left out of the written message and put back afterwards.
        if (header != null && header != bodyElement)
        {
            if (header.getFirstChildElement() == null) {
                // The next sibling is remembered so the finally block can put the header back at
                // the same position after writing.
                headerBefore = header.getNextSibling();
                header.getParent().removeChild(header);
            }
            else
            {
                SAAJConstants constants =
                    SAAJUtils.getSoapConstants(header.getNamespaceURI());

                QName name = (QName) constants.getMustUnderstandName();

                // Normalise "must understand" literals ("true"/"false")
                // to 1 or 0
                for (Element child = DOMUtils.getFirstChildElement(header);
                     child != null;
                     child = DOMUtils.getNextSiblingElement(child)) {

                    // Only direct child elements of the header are checked; values other than the
                    // exact strings "true" and "false", such as "TRUE" or "1", are left unchanged.
                    String attr =
                            DOMUtils.getAttributeNS(child, name);

                    if (attr != null)
                    {
                        if ("true".equals(attr))
                            DOMUtils.setAttribute(child, name, "1");
                        else if ("false".equals(attr))
                            DOMUtils.setAttribute(child, name, "0");
                    }
                }

                // Cleared so the finally block does not reinsert a header that was never removed.
                header = null;
            }
        }

        // The writer is shared per thread and must be released in the finally block, so the next
        // write on this thread starts empty.
        Cache cache = (Cache) cachePool.get();
        StringWriter swriter = cache.getStringWriter();

        try
        {
            document.write(swriter);

            String msgText = swriter.toString();
            if (showXML)
            {
                System.out.println("\nsoapToMessage\n=============\n"+ new XmlFormatter().formatXmlText(msgText));
            }

            ccmessage.setRootPartText(msgText);

        } finally {
            cache.releaseStringWriter();
            if (header != null) {
                // Runs even when writing fails, so the SOAP document keeps its header after this
                // call either way.
                envelopeElement.insertBefore(header, headerBefore);
            }
        }

        if ( soapMessage.countAttachments() > 0 )
        {
            addCCMessageAttachments(soapMessage, soapPart, ccmessage);
        }

        //copy all headers;
        CCMessageHeaders ccHeaders = ccmessage.getHeaders();
        MimeHeaders mimeHeaders = soapMessage.getMimeHeaders();
        Iterator iter = mimeHeaders.getAllHeaders();

        while (iter.hasNext())
        {
            MimeHeader current = (MimeHeader) iter.next();
            ccHeaders.setHeader(current.getName(),current.getValue());
        }

        // Root-part headers come from the SOAP part's MIME headers, the same place messageToSoap
        // put them.
        ccHeaders = ccmessage.getRootPart().getHeaders();
        iter = soapPart.getAllMimeHeaders();

        while (iter.hasNext())
        {
            MimeHeader current = (MimeHeader) iter.next();
            ccHeaders.setHeader(current.getName(),current.getValue());
        }
    }

    /**
     * Attachments are copied in index order, each one becoming an AttachmentPart with the same
     * DataHandler and every header of the CC attachment.
     */
    protected void addSoapAttachments(CCMessage aCCMessage, SOAPMessage aSoapMessage)
    {
        for ( int _ai = 0; _ai < aCCMessage.getAttachmentCount(); _ai++)
        {
            CCMessageAttachment _ccattach = aCCMessage.getAttachment(_ai);
            CCMessageHeaders _cchdrs = _ccattach.getHeaders();
            DataHandler _dh = _ccattach.getDataHandler();
            AttachmentPart _ap = aSoapMessage.createAttachmentPart(_dh);

            Iterator _ni = _cchdrs.nameIterator();

            while (_ni.hasNext() )
            {
                String _hdrName = _ni.next().toString();
                _ap.addMimeHeader(_hdrName, _cchdrs.getHeader(_hdrName));
            }

            aSoapMessage.addAttachmentPart(_ap);
        }
    }

    protected void addCCMessageAttachments( SOAPMessage aSoapMessage,
                                            SOAPPart aSoapPart,
                                            CCMessage  ccmessage )
        throws SOAPException, IOException
    {
        //the Content-ID header is taken from the soap part only.
        ccmessage.getHeaders().setHeader("content-id",aSoapPart.getContentId());

        // Each SOAP attachment becomes a new CC attachment carrying all its MIME headers and the
        // same DataHandler, added in the iterator's order.
        Iterator _ai = aSoapMessage.getAttachments();

        while(_ai.hasNext())
        {
            AttachmentPart _soapAttachment = (AttachmentPart) _ai.next();
            CCMessageAttachment _ccAttach = ccmessage.createAttachment();
            CCMessageHeaders _ccAttachHdrs = _ccAttach.getHeaders();
            Iterator _hi = _soapAttachment.getAllMimeHeaders();

            while (_hi.hasNext())
            {
                MimeHeader _hdr = (MimeHeader) _hi.next();
                _ccAttachHdrs.setHeader(_hdr.getName(), _hdr.getValue());
            }

            DataHandler _dh = _soapAttachment.getDataHandler();
            _ccAttach.setDataHandler(_dh);
            ccmessage.addAttachment(_ccAttach);
        }
    }

    /**
     * Parses the root part text with this thread's cached parser and returns the resulting
     * document.
     */
    protected CCDocument doParse(CallContext callContext, CCMessage message)
        throws IOException, SAXException
    {
        //grab a parser off the thread local resource
        Cache cache = (Cache)cachePool.get();
        CCDOMParser parser = cache.parser;
        ApplicationContext appCtx = callContext.getApplicationContext();
        // Applications without a context parse with no intern table.
        StringInternTable table =
            (appCtx == null) ? null : appCtx.getStringInternTable();


        // Set on every call because the same cached parser serves calls from different application
        // contexts.
        parser.setInternTable(table);

        // get the xml text from the CCMessage
        String msgText = message.getRootPartText();
        CCDocument result;
        try
        {
            parser.parseText(msgText);
            result = parser.getDocument();
        }
        catch(Exception e)
        {
            // Any parse failure is reported as a bad request that keeps the original exception as
            // its cause and includes its message.
            throw new BadRequestException(resources.msg("soap.parser.error.badrequest",
                                                        e.getMessage()),
                                          e);
        }
        finally
        {
            // Reset runs even after a failure, so the next parse on this thread starts from a
            // clean parser; the document is fetched before the reset.
            parser.reset();
        }

        return result;
    }

    /**
     * Per-thread holder for the XML parser and the output StringWriter, reached only through
     * cachePool.
     */
    private static final class Cache
    {
        /** Default capacity for the string writer... */
        static final int DEFAULT_CAPACITY = 4096;

        /** Maximum capacity of the string writer's buffer before it is discarded... */
        static final int MAX_CAPACITY = 4096;

        /** XML parser... */
        CCDOMParser parser
            = useSaajParser ? new SAAJXmlParser() : new CCDOMParser();

        /**
         * Created lazily by getStringWriter and dropped by releaseStringWriter when it has grown
         * too large.
         */
        private StringWriter stringWriter;

        public Cache() {
            // Only the plain CCDOMParser is given the SOAP DOM provider; the SAAJ parser is used
            // as constructed.
            if (!useSaajParser)
                parser.setProvider(SoapCCDOMProvider.getInstance());
        }

        StringWriter getStringWriter()
        {
            if (stringWriter == null)
            {
                stringWriter = new StringWriter(DEFAULT_CAPACITY);
            }
            return stringWriter;
        }

        /**
         * Expects getStringWriter to have been called first, since it reads the current writer's
         * buffer.
         */
        void releaseStringWriter()
        {
            StringBuffer buf = stringWriter.getBuffer();
            // Both capacities are 4096, so any growth discards the writer: writing a
            // 5000-character document grows the buffer past 4096, and the next getStringWriter
            // builds a fresh 4096-capacity writer.
            if (buf.capacity() > MAX_CAPACITY)
            {
                // Buffer is far too big, chuck it away and create a new one...
                stringWriter = null;
            }
            else
            {
                // Buffer is okay, empty it...
                buf.delete(0, buf.length());
            }
        }
    }
}
