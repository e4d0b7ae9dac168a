package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * Abstract class for all interceptor's, insulates users from more of jax-rpc
 * than necessary.  
 *
 */
public abstract class AbstractSOAPHeaderInterceptor implements Handler {

    private static final Logger logger = LogControl.getLogger(
        AbstractSOAPHeaderInterceptor.class);

    private static final I18NHelper resources = I18NHelper.getInstance(
        AbstractSOAPHeaderInterceptor.class);

    /**
     * The config for the handler
     */
    protected Map handlerConfig;

    /**
     * Called to process the request message. Subclasses may override this
     * to inspect or modify the SOAPMessage and its SOAPHeader.
     *
     * @param callRequest the message context of the request
     * @return always true, so processing of the handler chain continues
     */
    public synchronized boolean  handleRequest(MessageContext callRequest) {
        return true;
    }


    /**
     * Called to process the response message. Subclasses may override this
     * to inspect or modify the SOAPMessage and its SOAPHeader.
     *
     * @param message the message context of the response
     * @return always true, so processing of the handler chain continues
     */

    public boolean handleResponse(MessageContext message) {
        return true;
    }


    /**
     * Called to process a SOAP fault.
     *
     * @param message the message context of the fault
     * @return always true, so processing of the handler chain continues
     */
    public boolean handleFault(MessageContext message) {
        return true;
    }


    public void destroy() {
    }


    /**
     * For SOAP Handlers this returns the SOAP Headers that the handler is
     * able to process.
     *
     * @return an empty array
     */
    public QName[] getHeaders() {
        // A new empty array is returned on each call, so no header is declared as understood by
        // this handler.
        return new QName[]{};
    }


    /**
     * Initialisation for the handler.
     *
     * @param info the handler info; may be null
     */
    public void init(HandlerInfo info) {
        // A null info leaves handlerConfig unchanged. It stays null unless set elsewhere.
        if (info != null) {
            handlerConfig = info.getHandlerConfig();
        }
    }


    protected void addHeader(MessageContext message, QName headerName,
            Object headerValue) throws SOAPException {

        // The cast requires a SOAP message context. Any other MessageContext throws
        // ClassCastException.
        SOAPMessageContext soapCtx = (SOAPMessageContext) message;
        SOAPEnvelope soapEnvelope = soapCtx.getMessage().getSOAPPart().getEnvelope();     
        SOAPHeader soapHeader = soapEnvelope.getHeader();
        // An envelope without a header gets one created, so the header element always has a
        // parent.
        if (soapHeader == null) {
            soapHeader = soapEnvelope.addHeader();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("adding header " + headerName + " with value "
                    + headerValue);
        }     
        // The value is written with the envelope's encoding style.
        SAAJUtils.writeHeaderElement(soapHeader,
                SAAJUtils.getName(headerName), headerValue,
                soapEnvelope.getEncodingStyle());
    }


    protected SOAPHeaderElement addHeader(MessageContext message,
            QName headerName, String headerPrefix) throws SOAPException {
        
        SOAPMessageContext soapCtx = (SOAPMessageContext) message;
        SOAPEnvelope soapEnvelope =
                soapCtx.getMessage().getSOAPPart().getEnvelope();
        SOAPHeader soapHeader = soapEnvelope.getHeader();
        if (soapHeader == null) {
            soapHeader = soapEnvelope.addHeader();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("adding header element " + headerName);
        }
        String headerNSURI = headerName.getNamespaceURI();    
        // The element is named from the QName's local part and namespace, with the caller's
        // prefix.
        Name headerElementName =
                soapEnvelope.createName(headerName.getLocalPart(), headerPrefix,
                        headerNSURI);
        SOAPHeaderElement headerElement =
                soapHeader.addHeaderElement(headerElementName);
        // The prefix is also declared on the element itself, so the namespace binding is present
        // on it.
        headerElement.addNamespaceDeclaration(headerPrefix, headerNSURI);
        return headerElement;
    }


    protected Object getHeader(MessageContext message, QName headerName,
            Class headerObjectClass) throws SOAPException {
        
        // Null is returned when the header is absent, without attempting conversion.
        SOAPHeaderElement headerElement = getHeader(message, headerName);
        if (headerElement != null) {
            try {
                return SAAJUtils.getHeaderElementAs(headerElement,
                        headerObjectClass);
            }
            catch (Exception e) {
                // Any conversion failure becomes a SOAPException naming the target class, with the
                // cause kept.
                throw new SOAPException(resources.msg(
                        "AbstractSOAPHeaderInterceptor.error.deserializing.header",
                        headerObjectClass.getName()), e);
            }
        }
        return null;
    }


    protected SOAPHeaderElement getHeader(MessageContext message,
            QName headerName) throws SOAPException {
        
        SOAPMessageContext soapCtx = (SOAPMessageContext) message;
        SOAPMessage soapMessage = soapCtx.getMessage();

        /* need to check the return */
        if (soapMessage == null) {
            return null;
        }

        SOAPHeader header = soapMessage.getSOAPPart().getEnvelope().getHeader();

        if (header == null) {
            return null;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("searching soap header for " + headerName);
        }
        return getHeaderElement(header, headerName);
    }


    private SOAPHeaderElement getHeaderElement(SOAPHeader header,
            QName headerName) {
        
        Iterator iter = header.getChildElements();
        while (iter.hasNext()) {
            Object object = iter.next();
            // Only SOAPHeaderElement children are matched. Any other child, such as whitespace
            // text, is skipped.
            if (!(object instanceof SOAPHeaderElement)) {
                continue;
            }
            SOAPHeaderElement headerElem = (SOAPHeaderElement) object;
            Name elemName = headerElem.getElementName();
            // Matching uses the local name and namespace URI only. The prefix is ignored and the
            // first match is returned.
            if (elemName.getLocalName().equals(headerName.getLocalPart())
                    && elemName.getURI().equals(headerName.getNamespaceURI())) {
                if (logger.isDebugEnabled()) {
                    logger.debug("found header element " + headerName
                            + " in header");
                }
                return headerElem;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("did not find header element " + headerName
                    + " in header");
        }
        return null;
    }

}
