package com.jalmedex.capeconnect.message;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

public class SecurityHeader {

    private static final String MODULE = "capeconnect.security.SecurityHeader";

    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    
    protected static final Logger mLogger = LogControl.getLogger(MODULE);

    // magic data for SOAP message analysis
    private static final String START_SOAP_BODY_MAGIC = ":Body ";  // need space following name

    // magic data for session handling
    private static final String SESSION_CONTEXT_TOKEN = "sessionContext";
    private static final String SESSION_CONTEXT_MAGIC = ":" + SESSION_CONTEXT_TOKEN;
    private static final String SESSION_TICKET_TOKEN = "ticket";
    private static final String SESSION_TICKET_MAGIC = "<" + SESSION_TICKET_TOKEN;   //  watch out for other attrs!
    private static final int SESSION_TICKET_MAGIC_LENGTH = SESSION_TICKET_MAGIC.length();
    

    /**
     *  Utility function: Messages carry the session ticket in their header.  This 
     *  function will extract the session ticket from a SOAP message (or return null 
     *  if a ticket is not found)
     * @param request
     * @return session ticket, or null if none available
     */
    public static String getSessionTicketFromMessage(CCMessage request) {
        String ticket = null;
        
        String header = getSOAPHeaderAsString(request);

        if (header == null) {
            if (DEBUG.getDebugLevel() > 88)
                mLogger.debug("No header found in message");
            return null;
        }
        
        if (DEBUG.getDebugLevel() > 99)
            mLogger.debug("Header contents start->" + header + "<- Header contents end");
        
        int contextIndex = header.indexOf(SESSION_CONTEXT_MAGIC);
        if (contextIndex > 0) {
            
            // get session ticket.  Start looking at beginning of token
            int ticketIndex = header.indexOf(SESSION_TICKET_MAGIC, contextIndex);
            if (ticketIndex > 0) {
                ticketIndex += SESSION_TICKET_MAGIC_LENGTH;
                ticketIndex = header.indexOf('>', ticketIndex);
                if (ticketIndex > 0) {
                    ticket = header.substring(ticketIndex + 1, header.indexOf('<', ticketIndex));
                }
            }
        }
        
        return ticket;
    }


    private static String getSOAPHeaderAsString(CCMessage request) {
        String header = null;
        
        // process request
        String payload = null;

        try {
            payload = request.getMessageText();
        } catch (CCException ccExc) {
            return null;
        }
        
        int headerStart = MessageUtils.getIndexOfSOAPHeaderStart(payload);
        
        if (headerStart >= 0) {
            int headerEnd = MessageUtils.getIndexOfSOAPHeaderEnd(payload, headerStart + 1);
            if (headerEnd > 0) {
                header = payload.substring(headerStart, headerEnd);
            }
        }
        
        return header;
    }
    
}
