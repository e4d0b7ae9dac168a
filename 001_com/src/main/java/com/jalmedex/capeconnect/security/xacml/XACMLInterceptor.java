package com.jalmedex.capeconnect.security.xacml;

import com.jalmedex.utils.I18NHelper;
import com.sun.xacml.ctx.RequestCtx;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.ctx.Result;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.soap.SOAPFaultException;

/**
 * Authorizes each incoming call against XACML policies, and responses and faults pass through.
 */
public final class XACMLInterceptor implements Handler {

    protected static final String POLICIES_DIR_PROP = "policy_directory";
    protected static final String ROUTER_INSTALL_PROP = "ROUTER_INSTALL";
    private static final String CC_ROUTER_DIR = "cc-router";

    private static final I18NHelper resources = I18NHelper.getInstance(XACMLInterceptor.class);

    /**
     * One request info per handler is reused for every call, which is why handleRequest is
     * synchronized.
     */
    private XACMLRequestInfo requestInfo;
    private CCPDP pdp;

    /**
     * Collects the request details into the request info, builds an XACML request
     * from it and has the PDP evaluate it. Any result other than permit rejects the call.
     *
     * @param callRequest MessageContext containing the request details
     */
    public synchronized boolean handleRequest(MessageContext callRequest) throws SOAPFaultException, JAXRPCException {
        // extract all the information from the call request and store
        // in a XACMLRequestInfo for processing by the the PDP
        requestInfo.setValues(callRequest);

        // Creating the XACML request context from the request info

        RequestCtx rCtx = RequestCtxFactory.createRequestCtx(requestInfo);

        ResponseCtx response = pdp.evaluate(rCtx);
        Set results = response.getResults();
        Iterator it = results.iterator();
        // Every result must be Permit, and Deny, NotApplicable or Indeterminate rejects the call.
        // An empty result set lets it through.
        while (it.hasNext()) {
            Result res = (Result)it.next();
            int decision = res.getDecision();
            if (decision != Result.DECISION_PERMIT) {
                throw new JAXRPCException(resources.msg("result.no.permit.error"));
            }
        }
        return true;
    }

    /**
     * init is called when the class is instantiated. Reads the policy directory and
     * router install flag from the handler configuration and obtains the PDP.
     *
     * @param theHandlerInfo
     */
    public void init(HandlerInfo theHandlerInfo) throws JAXRPCException {
        boolean router = false;
        Map cfg = theHandlerInfo.getHandlerConfig();

        // Only a case-insensitive "true" selects router mode, and a missing or other value does
        // not.
        if ("true".equalsIgnoreCase((String)cfg.get(ROUTER_INSTALL_PROP))) {
            router = true;
        }

        String policiesDir = null;
        if (!router) {
            requestInfo = new XACMLRequestInfo();
            policiesDir = (String)cfg.get(POLICIES_DIR_PROP);

        } else {
            requestInfo = new RouterXACMLRequestInfo();
            // Router mode uses the cc-router subdirectory, e.g. /p becomes /p/cc-router on Unix,
            // which the PDP rooted at /p skips.
            policiesDir = (String)cfg.get(POLICIES_DIR_PROP)
                    + File.separator + CC_ROUTER_DIR;
        }

        // Handlers configured with the same directory share one CCPDP, and a null directory throws
        // JAXRPCException.
        pdp = CCPDPFactory.createCCPDP(policiesDir);

    }

    /**
     * @see javax.xml.rpc.handler.Handler#handleFault
     **/
    public boolean handleFault(MessageContext messageContext) {
        return true;
    }


    /**
     * @see javax.xml.rpc.handler.Handler#handleResponse
     **/
    public boolean handleResponse(MessageContext messageContext) {
        return true;
    }


    /**
     * Called by the server after all other calls have finished.
     * Use this method to clean up resources allocated during init().
     *
     **/
    public void destroy() {
    }

    /**
     * Just returns an empty QName array because no header stuff is applicable.
     **/
    public javax.xml.namespace.QName[] getHeaders() {
        return new javax.xml.namespace.QName[0];
    }

}
