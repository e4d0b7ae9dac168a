package com.jalmedex.capeconnect.interceptors;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.security.session.SessionManager;
import com.jalmedex.capeconnect.security.session.UserSession;
import com.jalmedex.capeconnect.soap.saaj.CCName;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.JAXRPCExceptionImpl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

/**
 * Handler to verify the security credentials saved in the SOAP Header of the
 * Message being processed. This will hit the Session Manager Module to
 * verify a ticket.
 *
 */
public final class AuthCredentialsInterceptor implements Handler {
    //parent schemas
    private static final String CAPE_CLEAR_SECURITY_SCHEMA = "http://www.jalmedex.com/XMLSchemas/security2.0/";

    private static final String SESSION_CONTEXT_NODE_NAME = "sessionContext";
    private static final String SESSION_TICKET_NODE_NAME = "ticket";

    static final String PROP_SESSIONMGR_NAME = "sessionmgr.module.name";
    static final String PROP_SCHEMA_NS = "security.schema.ns";

    /**
     * The ticket name is created without prefix or namespace arguments and is shared by all
     * instances. The session context name instead depends on each instance's configuration.
     */
    private static final Name SESSION_TICKET_NAME = new CCName(SESSION_TICKET_NODE_NAME,null,null);
    /**
     * This field is not static because init builds it from the instance's configured namespace. It
     * is null until init runs.
     */
    private Name SESSION_CONTEXT_NAME;

    /**
     * Logger handle
     */
    private static final Logger logger = LogControl.getLogger( AuthCredentialsInterceptor.class );

    /**
     * Resources for i18n
     */
    private static final I18NHelper resources = I18NHelper.getInstance( AuthCredentialsInterceptor.class );



    /**
     * Handle on the session manager, cached from the registry after init'ing.
     */
    private SessionManager sessionMgr;

    /**
     * Name of the session manager registered with module registry
     */
    private String sessionMgrName;

    /**
     * Init this interceptor.
     *
     * @param theHandlerInfo the handler info instance.
     */
    public synchronized void init(HandlerInfo theHandlerInfo) {
        // A null HandlerInfo is rejected at once because the session manager name and the
        // namespace both come from its config.
        if ( theHandlerInfo == null ) {
            throw new JAXRPCException(resources.msg("authcred-interceptor.error.init",this.getClass().getName()));
        }
        final Map _cfg = theHandlerInfo.getHandlerConfig();

        // A missing name is not checked here. It only surfaces on the first request, when the
        // registry lookup finds no module.
        sessionMgrName = (String)_cfg.get(PROP_SESSIONMGR_NAME);

        String ns = (String)_cfg.get(PROP_SCHEMA_NS);
        if(ns==null) {
            // Without a configured namespace, the sessionContext header is matched in the default
            // security schema namespace.
            ns = CAPE_CLEAR_SECURITY_SCHEMA;
        }

        SESSION_CONTEXT_NAME = new CCName(SESSION_CONTEXT_NODE_NAME,"ccsec",ns);
    }

    /**
     * Cleanup this handler.
     */
    public void destroy() {}

    /**
     * Implementation of SOAP Handler interface. Do the work.
     *
     * @param theMessageContext the JAX-RPC MessageContext instance.
     * @return boolean is to continue with rest of Chain.
     * @throws SOAPFaultException when there is a security problem.
     * @throws JAXRPCException when there is a problem with the interceptor.
     */
    public boolean handleRequest(MessageContext theMessageContext)
            throws SOAPFaultException,JAXRPCException {
        if ( logger.isDebugEnabled() ) {
            logger.debug( resources.msg("authcred-interceptor.info.called") );
        }

        /* Ensure the session manager is available, else throw error. */
        if ( sessionMgr == null ) {
            // The lookup waits for the first request because the module registry is only reachable
            // through the current call context. The lock stops concurrent first requests from each
            // doing the lookup.
            synchronized( this ) {
                /* Order of test is crucial for this double locking pattern to succeed */
                if ( sessionMgr == null ) {
                    final CallContext _callCtx = CallContextFactory.getCurrentContext();
                    ServerApplicationContext _ctx = (ServerApplicationContext)_callCtx.getProperty("_a_c_");
                    ModuleRegistry _registry = _ctx.getModuleRegistry();
                    sessionMgr = (SessionManager)_registry.getModule(sessionMgrName);
                }
            }
        }

        // sessionMgr stays null while the module is unregistered, so every later request retries
        // the lookup before failing here.
        if ( sessionMgr == null ) { /* we looked in the registry, and it wasn't there */
            throw new JAXRPCException( resources.msg("authcred-interceptor.error.invalidmodule",sessionMgrName) );
        }

        /* Get IP address of connecting client:*/
        InetAddress _callersAddress = null;
        /* Get Session Ticket out of token in SOAP Header */
        String _sessionTicket = null;

        try {
            final SOAPElement _sessionContextHeader = extractAuthHeader(theMessageContext);
            // A header without a sessionContext child is reported with the same message as a
            // missing ticket.
            if( _sessionContextHeader == null ) {
                throw new JAXRPCException(resources.msg("authcred-interceptor.error.ticketnotfound"));
            }
            //We have a header so try to get the session ticket value from the header
            final SOAPElement _sessionTicketField = findChildElement(_sessionContextHeader,SESSION_TICKET_NAME);
            if ( _sessionTicketField == null  ) {
                throw new JAXRPCException(resources.msg("authcred-interceptor.error.ticketnotfound"));
            }
            _sessionTicket = _sessionTicketField.getValue();

            if ( logger.isDebugEnabled() ) {
                logger.debug( resources.msg("authcred-interceptor.debug.sessionticket",_sessionTicket));
            }

            /* Get IP address of connecting client:*/
            final String host = (String)theMessageContext.getProperty( "_h_");
            // A null host resolves to the loopback address. An unresolvable one yields null, and
            // that null is still passed to the session validity check.
            _callersAddress = getInetAddress(host);
        }
        catch ( SOAPException e ) {
            // SAAJ errors while reading the header are wrapped, and the original exception is kept
            // as the cause.
            throw new JAXRPCExceptionImpl(resources.msg("authcred-interceptor.error.ticketnotfound", e.getMessage()),e);
        }

        // getValue can return null, for example when the ticket element has no text.
        if ( _sessionTicket == null ) {
            throw new JAXRPCException(resources.msg("authcred-interceptor.error.ticketnotfound"));
        }

        /* Verify ticket's value. throw if invalid */
        final UserSession _session = sessionMgr.getSession( _sessionTicket );

        // An unknown ticket and an invalid one are kept apart: only the invalid case includes the
        // caller's address in the message.
        if ( _session == null ) { /* Nonexistant SessionTicket. */
            throw new JAXRPCException(resources.msg("authcred-interceptor.error.ticketnotfound",_sessionTicket));
        }

        if( ! sessionMgr.isValidSession(_session,_callersAddress,true) ) {
            throw new JAXRPCException(resources.msg("authcred-interceptor.error.invalidticket",_sessionTicket,_callersAddress));
        }

        //if we make it this far, we have a valid session, so save the Principal
        theMessageContext.setProperty("_c_i_",_session.getPrincipal());

        if ( logger.isDebugEnabled() ) {
            logger.debug(resources.msg("authcred-interceptor.info.access.granted"));
        }

        return true;
    }

    /**
     *
     * @param theMessageContext
     * @return               The SessionContext element found in the SOAP header
     * @throws SOAPException,JAXRPCException if the SOAP message with the asociated MessageContext
     * has no header.
     */
    private SOAPElement extractAuthHeader(MessageContext theMessageContext) throws SOAPException{
        // The message context must carry the SOAP message under "_m_". Without it, the envelope
        // cannot be reached.
        final SOAPMessage _message = (SOAPMessage) theMessageContext.getProperty( "_m_" );
        final SOAPEnvelope _envelope = _message.getSOAPPart().getEnvelope();

        final SOAPHeader _header = _envelope.getHeader();

        // A message with no SOAP header is rejected here instead of returning null to the caller.
        if (_header==null) {
            throw new JAXRPCException(resources.msg("authcred-interceptor.error.ticketnotfound"));
        }

        //We have a header so try to get the session context from the header
        final SOAPElement _sessionContextHeader = findChildElement(_header,SESSION_CONTEXT_NAME);

        // Null when the header has no matching sessionContext child. handleRequest treats that as
        // a missing ticket.
        return _sessionContextHeader;
    }

    /**
     * Handle the response message. We ignore it.
     *
     * @param theMessageContext
     * @return boolean is to continue with rest of Chain (always true)
     */
    public boolean handleResponse(MessageContext theMessageContext) { return true ; }

    /**
     * Handle the fault message. We ignore it.
     *
     * @param theMessageContext
     * @return boolean is to continue with rest of Chain (always true)
     */
    public boolean handleFault(MessageContext theMessageContext) { return true; }

    public QName[] getHeaders() { return  new QName[]{}; }

    /**
     * Convert the hostname into an Inetaddress instance, or null if not possible.
     * @param host  The host address to convert to a InetAddress instance. Host should be
     * either a valid hostname or numeric IPv4 address <code>n.n.n.n</code>   .
     *
     * @return InetAddress
     */
    private InetAddress getInetAddress(String host) {
        InetAddress _addr = null;
        /* An unresolvable host yields null */
        try {
            // A literal numeric address is parsed without a lookup, while a host name may wait on
            // DNS.
            _addr = InetAddress.getByName(host);
        } catch(UnknownHostException unkhExc) {
            // swallowed
        }

        return _addr;
    }

    /**
     * Utility for finding a particular child under a SOAPElement.
     *
     * @param parentElement  the parent element.
     * @param requiredElementName    the name of the required child element.
     *
     * @return SOAPElement   the found child element (or null).
     */
    private SOAPElement findChildElement(SOAPElement parentElement,Name requiredElementName) {

        final Iterator childIter = parentElement.getChildElements();
        while( childIter.hasNext() ) {
            final Object child = childIter.next();
            if ( !(child instanceof SOAPElement) ) {
                continue;
            }
            final SOAPElement childElement = (SOAPElement)child;
            final Name childElementName = childElement.getElementName();
            // The first matching child wins, and later duplicates are ignored.
            if( requiredElementName.equals(childElementName) ) {
                return childElement;
            }
        }
        return null;
    }

}
