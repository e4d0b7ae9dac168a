/*
 * Works out which operation an incoming request is for and stores it in the message context under
 * "_op_". A value already in "_op_" is kept, and a missing application context or service info
 * leaves it unset. Otherwise the operation is first matched from the first element in the SOAP
 * body, and the request URI's entry in the service's SOAP action map is used only when that fails.
 * Requests are never rejected here: every path returns true, so the handler chain carries on
 * whether or not an operation was found.
 */
package com.jalmedex.capeconnect.soap.impl;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.xml.QNameUtils;
import com.jalmedex.xml.utils.DOMUtils;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

public class SoapDispatchHandler extends GenericHandler {

    /**
     * Returning null means this handler declares no SOAP headers that it handles.
     */
    public QName[] getHeaders() {
        return null;
    }

    public boolean handleRequest(MessageContext messageContext) {

        OperationInfo op = (OperationInfo) messageContext.getProperty("_op_");

        // An earlier handler or step may already have chosen the operation, and it is not
        // overridden.
        if (op != null) {
            // Already set
            return true;
        }

        ApplicationContext appCtx = (ApplicationContext) messageContext.getProperty("_a_c_");
        if (appCtx == null) {
            return true;
        }

        ServiceInfo serviceInfo = appCtx.getServiceInfo();
        if (serviceInfo == null) {
            return true;
        }

        // Matching by message body takes priority, so the SOAP action is consulted only when the
        // body gives no match.
        if (tryMessageBody(messageContext, serviceInfo)) {
            return true;
        }

        // Whether or not the lookup succeeds, the result is ignored, and the request continues
        // without an operation set.
        trySoapAction(messageContext, serviceInfo);
        return true;
    }

    protected boolean tryMessageBody(MessageContext messageContext, ServiceInfo serviceInfo) {

        // The cast expects the context to be a SOAPMessageContext.
        SOAPMessageContext soapCtx = (SOAPMessageContext) messageContext;
        SOAPMessage soapMsg = soapCtx.getMessage();

        if (soapMsg == null) {
            return false;
        }

        try {
            SOAPBody body = soapMsg.getSOAPBody();
            Element bodyElement = DOMUtils.getFirstChildElement(body);
            if (bodyElement == null) {
                return false;
            }

            // The operation is looked up by the namespace-qualified name of the body's first child
            // element, for example the wrapper element of a document/literal request.
            OperationInfo op = serviceInfo.findOperation(QNameUtils.createQName(bodyElement));
            if (op == null) {
                return false;
            }
            // Any exception while reading the body is treated as "no match" below, which lets the
            // SOAP action fallback run.
            messageContext.setProperty("_op_", op);

        } catch (Exception e) {
            // ignore
            return false;
        }
        return true;
    }

    protected boolean trySoapAction(MessageContext messageContext, ServiceInfo serviceInfo) {
        RequestUri uri = (RequestUri) messageContext.getProperty("_r_u_");

        if (uri == null) {
            return false;
        }

        Map soapActionMap = (Map) serviceInfo.getProperty("_soap_action_map_");
        if (soapActionMap == null) {
            return false;
        }

        // The map is keyed by the request URI's string form. Only a single candidate is accepted:
        // if two operations share the same action, there are two entries, and no operation is set.
        OperationInfo[] ops = (OperationInfo[]) soapActionMap.get(uri.toString());
        if (ops == null || ops.length != 1) {
            return false;
        }
        messageContext.setProperty("_op_", ops[0]);
        return true;

    }
}
