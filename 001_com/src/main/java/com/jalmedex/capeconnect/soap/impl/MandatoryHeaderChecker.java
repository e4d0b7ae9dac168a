package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.soap.MandatoryHeaderException;
import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;
import com.jalmedex.utils.counter.Counter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * This class checks the mandatory headers on an incoming SOAP message
 * against the headers that have been declared on the interceptor
 * chain.
 *
 */
public class MandatoryHeaderChecker {

    protected final static Logger logger;
    protected final static I18NHelper resources;

    /**
     * Map of headers (Name objects) we're expecting. These headers
     * are obtained from interceptors which at least declare that
     * they handle these headers.
     * The value for a given entry is an <tt>Counter</tt> indicating
     * how many handlers are interested in the entry.
     */
    private Map headerNames = Collections.EMPTY_MAP;
    static {
        logger = LogControl.getLogger(MandatoryHeaderChecker.class);
        resources = I18NHelper.getInstance(MandatoryHeaderChecker.class);
    }

    /**
     * Construct with no headers
     */
    public MandatoryHeaderChecker() {
    }

    /**
     * Construct with a set of interceptors
     * @param soapInterceptors the interceptors to examine
     */
    public MandatoryHeaderChecker(Handler[] soapInterceptors) {
        if (soapInterceptors != null && soapInterceptors.length > 0) {
            for (int i=0; i<soapInterceptors.length; i++) {
                addInterceptor(soapInterceptors[i]);
            }
        }
    }

    /**
     * Each non-null declared QName adds one to its count. Adding the same handler twice counts its
     * headers twice, so it must also be removed twice.
     */
    public void addInterceptor(Handler interceptor) {
        if (interceptor == null)
            return;

        QName headers[] = interceptor.getHeaders();
        if (headers != null && headers.length > 0) {
            // The shared empty map cannot be written to, so a real map replaces it only once a
            // handler declares at least one header.
            if (this.headerNames == Collections.EMPTY_MAP)
                this.headerNames = CollectionsFactory.createMap(11);
            for (int h=0; h<headers.length; h++) {
                if (headers[h] != null) {
                    Name name = SAAJUtils.getName(headers[h]);
                    Counter counter = (Counter)headerNames.get(name);
                    if (counter == null)
                        headerNames.put(name, new Counter(1));
                    else
                        counter.incr();
                }
            }
        }
    }

    /**
     * A name leaves the map when its count drops to zero. Names never added are ignored, which
     * also makes removing from the empty map harmless.
     */
    public void removeInterceptor(Handler interceptor) {
        if (interceptor == null)
            return;

        QName headers[] = interceptor.getHeaders();
        if (headers != null && headers.length > 0) {

            for (int h=0; h<headers.length; h++) {
                if (headers[h] != null) {
                    Name name = SAAJUtils.getName(headers[h]);
                    Counter counter = (Counter)headerNames.get(name);
                    if (counter != null && counter.decr() <= 0)
                        headerNames.remove(name);
                }
            }
        }
    }

    /**
     * A mustUnderstand header passes if a handler declares it or the service lists it under
     * "_soap_arg_headers_"; the first header matching neither throws, and later ones are not
     * checked.
     */
    public void checkMandatoryHeaders(SOAPMessage soapMessage)
        throws MandatoryHeaderException, SOAPException {

        List mandatoryHeaders = findMandatoryHeaders(soapMessage);

        final int numMandatoryHeaders = mandatoryHeaders.size();
        if (logger.isDebugEnabled()) {
            logger.debug(resources.msg("headercheck.debug.num_headers",
                new Integer(numMandatoryHeaders)));
        }

        CallContext callCtx = CallContextFactory.getCurrentContext();
        ApplicationContext appCtx = callCtx.getApplicationContext();
        // With no application context or service, argHeaders stays null and only handler-declared
        // names count.
        ServiceInfo service = appCtx == null ? null : appCtx.getServiceInfo();
        Set argHeaders = null;
        if (service != null)
            argHeaders = (Set)service.getProperty("_soap_arg_headers_");

        for (int h=0; h<numMandatoryHeaders; h++) {
            SOAPHeaderElement soapHeaderField =
                (SOAPHeaderElement)mandatoryHeaders.get(h);

            Name headerName = soapHeaderField.getElementName();
            // Keys are SAAJ Names built in addInterceptor, so the element name is compared as a
            // Name, not as a QName.
            if (!headerNames.containsKey(headerName) &&
                    (argHeaders == null || !argHeaders.contains(headerName)))
                throw new MandatoryHeaderException(headerName);
        }
    }

    /**
     * Returns the live key view, which changes as handlers are added or removed.
     */
    public Set getHeaderNames() {
        return headerNames.keySet();
    }

    /**
     * Find all of the mandatory headers, if any, that belong to the message part
     * of a SOAPMessage.
     *
     * @param soapMessage the SOAPMessage from which to extract mandatory headers.
     * @return the list of mandatory headers.
     * @exception SOAPException if there is a problem with the SOAPMessage that
     *                          prevents the mandatory headers from being extracted.
     */
    protected List findMandatoryHeaders(SOAPMessage soapMessage)
        throws SOAPException {

        // A missing message, envelope or header block yields an empty list, so the check passes.
        if (soapMessage == null)
            return Collections.EMPTY_LIST;

        SOAPEnvelope soapEnvelope = soapMessage.getSOAPPart().getEnvelope();
        if (soapEnvelope == null)
            return Collections.EMPTY_LIST;

        SOAPHeader soapHeaders = soapEnvelope.getHeader();
        if (soapHeaders == null)
            return Collections.EMPTY_LIST;

        Iterator iter = soapHeaders.getChildElements();
        ArrayList mandatoryHeaderList = null;

        while (iter.hasNext()) {
            // Only SOAPHeaderElement children of the header block are examined; text and other
            // kinds of child are skipped.
            Object child = iter.next();
            if (!(child instanceof SOAPHeaderElement))
                continue;
            SOAPHeaderElement soapHeaderField = (SOAPHeaderElement)child;
            if (soapHeaderField.getMustUnderstand()) {
                // The list is created only when a mustUnderstand header appears, so messages
                // without one share the empty list.
                if (mandatoryHeaderList == null)
                    mandatoryHeaderList = new ArrayList();

                mandatoryHeaderList.add(soapHeaderField);
            }
        }

        return mandatoryHeaderList == null ? Collections.EMPTY_LIST : mandatoryHeaderList;
    }
}
