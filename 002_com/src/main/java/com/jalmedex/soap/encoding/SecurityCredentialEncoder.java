package com.jalmedex.soap.encoding;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.capeconnect.security.principal.ImportedCredentials;
import com.jalmedex.xml.Namespaces;

import java.security.Principal;

/**
 * Encode credential info into a header.
 *
 * The encode method will encode a credential if it is a SDCallerPrincipal
 */
public class SecurityCredentialEncoder {
    private static final Logger logger = LogControl.getLogger(SecurityCredentialEncoder.class);
    public static final String CAPE_SECURITY_SCHEMA = "http://www.jalmedex.com/XMLSchemas/security2.0/";
    public static final String SESSION_CONTEXT_NODE_NAME ="sessionContext";
    public static final String SESSION_TICKET_NODE_NAME ="ticket";


    /**
     * Returns null when the principal is null or is not an SDCallerPrincipal by class name.
     * Otherwise it returns a sessionContext element in CAPE_SECURITY_SCHEMA holding a ticket
     * member.
     */
    public CCValue encodeSecurityPrincipal(Principal principal,Namespaces namespaces)
        throws CCValueException {
        boolean isDebugEnabled=logger.isDebugEnabled();
        CompoundValue result=null;
        if (principal!=null) {
            String principalClassName;
            // Imported credentials report the class of the credential they carry, so an imported
            // SDCallerPrincipal still passes the name check below.
            if (principal instanceof ImportedCredentials) {
                principalClassName=((ImportedCredentials)principal).getCredentialClassname();
            } else {
                principalClassName=principal.getClass().getName();
            }
            //TODO class name coded in
            //should have static methods on these guys that give you the class name
            if (principalClassName.equals("com.jalmedex.soapdirect.SDCallerPrincipal")) {
                result=CCValueFactory.getCompoundValue();
                ((CCValue)result).setNamespaceUri(CAPE_SECURITY_SCHEMA);
                ((CCValue)result).setName(SESSION_CONTEXT_NODE_NAME);
                // The principal's name is used as the ticket; SDCallerPrincipal returns its
                // session ticket from getName.
                String sessionTicket= principal.getName();
                result.setMemberValue(SESSION_TICKET_NODE_NAME,sessionTicket);
                if (isDebugEnabled)
                    logger.debug("encodeSecurityPrincipal() : sessionTicket encoded");
            }

        }
        if (isDebugEnabled)
            logger.debug("encodeSecurityPrincipal() : Header = "+result);
        return result;
    }//end of method encodeSecurityPrincipal(Principal,Namespaces)
}//end of class SecurityCredentialEncoder
