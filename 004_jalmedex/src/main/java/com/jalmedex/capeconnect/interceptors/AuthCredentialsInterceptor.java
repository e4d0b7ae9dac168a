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
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

/**
   A server interceptor which checks for a session ticket in the
   <code>sessionContext</code> SOAP header of the request. The ticket must
   belong to a valid session before the request will be allowed.<br><br>

   If the header or the ticket is missing, or the ticket does not resolve to a
   valid session, an exception will be thrown.<br><br>

   The internal property '<code>_c_i_</code>' on the MessageContext is
   set to the session's principal on successfully authenticated requests.<br><br>

   The interceptor gets the sessionmgr.module.name from the configuration and, on the first
   request it processes, looks up the SessionManager with that name through the module registry
   of the ServerApplicationContext. The SessionManager is then used for the duration of this
   interceptor's lifetime.

 */
public final class AuthCredentialsInterceptor
        implements javax.xml.rpc.handler.Handler {

  //-------------------------------------------------------------------------------------------------------
   private static final String CAPE_CLEAR_SECURITY_SCHEMA = "http://www.jalmedex.com/XMLSchemas/security2.0/";

   private static final String SESSION_CONTEXT_NODE_NAME = "sessionContext";

   private static final String SESSION_TICKET_NODE_NAME = "ticket";

   static final String PROP_SESSIONMGR_NAME = "sessionmgr.module.name";

   private static final Name SESSION_TICKET_NAME = new CCName(SESSION_TICKET_NODE_NAME, null, null);

   private static final Name SESSION_CONTEXT_NAME = new CCName(SESSION_CONTEXT_NODE_NAME, "ccsec", CAPE_CLEAR_SECURITY_SCHEMA);
   //-------------------------------------------------------------------------------------------------------

   private static final Logger logger = LogControl.getLogger(  AuthCredentialsInterceptor.class );

   private static final I18NHelper resources =
           I18NHelper.getInstance( AuthCredentialsInterceptor.class );

   private SessionManager sessionMgr;

   private String sessionMgrName;


   /**
    * Locks this instance, as the lazy SessionManager lookup in handleRequest does. Init only
    * records the module name; the SessionManager is resolved on the first request.
    */
   public synchronized void init(javax.xml.rpc.handler.HandlerInfo theHandlerInfo) {
      if(theHandlerInfo==null){
         throw new JAXRPCException(resources.msg("authcred-interceptor.error.init",getClass().getName()+""));
      }
      Map _cfg = theHandlerInfo.getHandlerConfig();
      // The name is not checked here. A missing or unknown name first shows up when a request
      // arrives.
      sessionMgrName = (String) _cfg.get(PROP_SESSIONMGR_NAME);
   }


   public void destroy(){
   }


   public boolean handleRequest(javax.xml.rpc.handler.MessageContext theMessageContext)
           throws javax.xml.rpc.soap.SOAPFaultException, JAXRPCException {

      if(logger.isDebugEnabled()){
         logger.debug(resources.msg("authcred-interceptor.info.called"));
      }

      // The lookup runs once per interceptor, on the first request, because the registry is
      // reached through the current call's CallContext, which init does not use.
      if (sessionMgr == null) {
         synchronized (this) {
            if (sessionMgr == null) {
               CallContext _callCtx = CallContextFactory.getCurrentContext();
               ServerApplicationContext _ctx = (ServerApplicationContext)_callCtx.getProperty("_a_c_");
               ModuleRegistry _registry = _ctx.getModuleRegistry();
               sessionMgr = (SessionManager)_registry.getModule(sessionMgrName);
            }
         }
      }
      // A lookup that yields null leaves sessionMgr null, so the lookup is retried on each later
      // request, and each such request fails here.
      if(sessionMgr==null){
         throw new JAXRPCException(resources.msg("authcred-interceptor.error.invalidmodule",sessionMgrName));
      }

      InetAddress _callersAddress = null;

      //
      // Get the session ticket
      //
      String _sessionTicket = null;
      try {
         // The checks run in order: Header present, sessionContext element present, ticket child
         // present. Each missing piece throws with its own message key.
         SOAPElement _sessionContextHeader = extractAuthHeader(theMessageContext);
         if(_sessionContextHeader==null){
            throw new JAXRPCException(resources.msg("authcred-interceptor.error.ticketnotfound"));
         }

         // The ticket is matched by an unqualified Name with no prefix or namespace, unlike the
         // namespaced sessionContext element.
         SOAPElement _sessionTicketField = findChildElement(_sessionContextHeader, SESSION_TICKET_NAME);
         if (_sessionTicketField == null) {
            throw new JAXRPCException(resources.msg("authcred-interceptor.error.invalid.header"));
         }
         _sessionTicket = _sessionTicketField.getValue();
         if(logger.isDebugEnabled()){
            // the ticket is a credential, so its value is not written to the log
            logger.debug(resources.msg("authcred-interceptor.debug.sessionticket ","****"));
         }

         // This is the hostname where the call originated from
         String host = (String)theMessageContext.getProperty("_h_");
         // An unresolvable host gives a null address, which is passed to isValidSession rather
         // than failing the request here.
         _callersAddress = getInetAddress(host);
      }
      catch (javax.xml.soap.SOAPException e) {
         // Only SAAJ errors are wrapped. The JAXRPCExceptions thrown above pass through unchanged.
         throw new JAXRPCExceptionImpl(resources.msg("authcred-interceptor.error.ticketnotfound",e.getMessage()),e);
      }

      // Reached when the ticket element exists but getValue returned null, for example when the
      // element has no text.
      if (_sessionTicket == null) {
         //
         // No ticket was supplied, so stop the request from occuring.
         //
         throw new JAXRPCException(resources.msg("authcred-interceptor.no.ticket"));
      }

      //
      // Go and get the Principal
      //
      UserSession session = sessionMgr.getSession(_sessionTicket);

      // The ticket is unknown to the session manager. This is kept apart from a session that
      // exists but is refused below.
      if (session == null) {
         throw new JAXRPCException(resources.msg("authcred-interceptor.ticket.not.found",_sessionTicket));
      }

      //
      // Check to make sure out session is valid
      //
      boolean _isValid = sessionMgr.isValidSession(session, _callersAddress, true);

      // A session that exists is still refused if isValidSession rejects it for this caller
      // address.
      if (!_isValid) {
         throw new JAXRPCException(resources.msg("authcred-interceptor.invalid.ticket",_sessionTicket));
      }

      // Now that we have resolved the identity for the rest of the message processing
      // lets stuff it back into the the caller the context
      theMessageContext.setProperty("_c_i_", session.getPrincipal());

      if(logger.isDebugEnabled()){
         logger.debug(resources.msg("authcred-interceptor.info.access.granted"));
      }
      // Only reached after every check passes. All failures throw instead of returning false.
      return true;
   }

   private SOAPElement extractAuthHeader(javax.xml.rpc.handler.MessageContext theMessageContext) throws javax.xml.soap.SOAPException {
      // A missing Header throws here, while a missing sessionContext element returns null for the
      // caller to report.
      SOAPMessage _message = (SOAPMessage) theMessageContext.getProperty("_m_");
      SOAPEnvelope _envelope = _message.getSOAPPart().getEnvelope();
      SOAPHeader _header = _envelope.getHeader();
      if(_header==null){
         throw new JAXRPCException(resources.msg("authcred-interceptor.error.ticketnotfound"));
      }
      SOAPElement _sessionContextHeader = findChildElement(_header, SESSION_CONTEXT_NAME);
      return _sessionContextHeader;
   }

   public boolean handleResponse(javax.xml.rpc.handler.MessageContext theMessageContext) {
      return true;
   }

   public boolean handleFault(javax.xml.rpc.handler.MessageContext theMessageContext) {
      return true;
   }

   /**
    * No header QNames are declared.
    */
   public QName[] getHeaders() {
      return new QName[0];
   }

   /**
    * Returns null rather than throwing when the name cannot be resolved. A null host gives the
    * loopback address, as InetAddress.getByName does for null.
    */
   private InetAddress getInetAddress(String addr){
      try{
         return InetAddress.getByName(addr);
      }catch(java.net.UnknownHostException unkhExc){
         return null;
      }
   }

   /**
    * Searches for a named child element inside a parent element.
    *
    * @return The first SOAPElement whose name matches <code>requiredElementName</code>. Returns
    *  null if no element matches.
    */
   private SOAPElement findChildElement(SOAPElement parentElement, javax.xml.soap.Name requiredElementName) {

      // Returns the first match, so any later element with the same Name is ignored.
      java.util.Iterator childIter = parentElement.getChildElements();
      while (childIter.hasNext()) {
         SOAPElement childElement = (SOAPElement) childIter.next();
         Name childElementName = childElement.getElementName();
         if (requiredElementName.equals(childElementName)) {
            return childElement;
         }
      }
      return null;
   }
}
