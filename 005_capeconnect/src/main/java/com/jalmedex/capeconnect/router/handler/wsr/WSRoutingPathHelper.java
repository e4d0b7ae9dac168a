package com.jalmedex.capeconnect.router.handler.wsr;

import com.jalmedex.capeconnect.router.wsr.Fault_t;
import com.jalmedex.capeconnect.router.wsr.Fwd_t;
import com.jalmedex.capeconnect.router.wsr.Path_t;
import com.jalmedex.capeconnect.router.wsr.Rev_t;
import com.jalmedex.capeconnect.router.wsr.Via_t;
import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.uid.UUIDGenerator;

import java.math.BigInteger;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * Contains helper fuctions for WS-Routing path header.
 */
public class WSRoutingPathHelper {
    
    private static final Logger logger = LogControl.getLogger(
            WSRoutingPathHelper.class);
    private static final I18NHelper resources = I18NHelper.getInstance(
            WSRoutingPathHelper.class);
    public static final String WSROUTING_NS = "http://schemas.xmlsoap.org/rp";
    public static final String WSROUTING_PATH = "path";
    public static final String FAULT_ACTION = "http://schemas.xmlsoap.org/soap/fault";
    /**
     * Key of the message context property that holds the parsed Path_t between canHandleMessage
     * and processSoapCall.
     */
    public static final String WSROUTING_PATH_PROP = "WSR_PATH_PROP"; 

    /**
     * This method returns the Path_t from the WS-Routing header in the 
     * SOAP message.
     * 
     * @param  msgCtx the context to read the header from.
     * @return the WS-Routing header, or null if the message or its header does not exist.
     * @exception SOAPException if there is an error in the SOAP processing.
     * @exception WSRoutingException if the WS-Routing header is missing or incorrect.
     */
    public static Path_t getPath(SOAPMessageContext msgCtx) 
            throws SOAPException, WSRoutingException {
        SOAPMessage msg = msgCtx.getMessage();
        if (msg == null) { 
            return null;
        }
        SOAPHeader header = msg.getSOAPPart().getEnvelope().getHeader();
        if (header == null) { 
            return null;
        }
        // getPathHeaderElement throws 701 when no path element exists, so a header without one
        // does not return null.
        SOAPHeaderElement headerElem = getPathHeaderElement(header);
        if (headerElem != null) {
            try {    
                return (Path_t) SAAJUtils.getHeaderElementAs(
                        headerElem, Path_t.class);
            } catch (Exception e)    {
                String msg1 = resources.msg("cannot.deserialize.path");
                logger.error(msg1 + ",reason:" + e.getMessage());
                // The deserialisation cause is only logged, and the fault carries just the generic
                // message with code 700.
                throw new WSRoutingException(700L, msg1);
            }
        } else {
            return null;
        }
    }

    /**
     * Replaces any existing path header, so the message ends up with exactly one. A header without
     * a path element throws 701, which is ignored because there is nothing to remove. The message
     * must not be null.
     */
    public static SOAPMessageContext setPath(SOAPMessageContext msgCtx, Path_t path) throws SOAPException {
        SOAPEnvelope env = msgCtx.getMessage().getSOAPPart().getEnvelope();
        SOAPHeader header = env.getHeader();
        if (header == null) { 
            // A newly created header also gets an "env" prefix declared for the SOAP 1.1 envelope
            // namespace.
            header = env.addHeader();
            header.addNamespaceDeclaration("env", "http://schemas.xmlsoap.org/soap/envelope/");
        } else {    
            try { 
                SOAPHeaderElement headerElem = getPathHeaderElement(header);
                headerElem.detachNode();
            } catch (WSRoutingException wsre) {
                // ignore;
            }
        }        
        Name wsRoutingHeaderName = SAAJUtils.getName(new QName(WSROUTING_NS, WSROUTING_PATH));
        // Written with the envelope's own encoding style.
        SAAJUtils.writeHeaderElement(header, wsRoutingHeaderName, path, env.getEncodingStyle());
        return msgCtx;
    }

    /**
     * Validates the given path according to the following rules.<ul>
     * <li> An action is <b>always</b> required.</li>
     * <li> If the SOAP body contains a fault, or the path contains a
     *      fault child, the action must be equal to the value of the
     *      FAULT_ACTION constant.</li>
     * <li> An id child element is always required.</li>
     * <li> If a fault child is present, a relatesTo child is required.</li></ul>
     *
     * @param  path        the path to validate.
     * @param  isSOAPFault this parameter is true if the
     *         SOAP envelope body contains a SOAP fault.
     * @throws WSRoutingException if the path is incorrect.
     */
    public static void validatePath(Path_t path, boolean isSOAPFault) 
            throws WSRoutingException {
        // Checks run in this order, so a path lacking several parts reports only the first rule it
        // breaks.
        String action = path.getAction();
        if (action == null || action.length() == 0) {
            throw new WSRoutingException(700L, 
                                         resources.msg("wsr.fault.action.required"));
        }
        else if ((isSOAPFault || path.getFault() != null) && 
                 !action.equals(FAULT_ACTION)) {
            throw new WSRoutingException(700L, 
                            resources.msg("wsr.fault.action.wrong", FAULT_ACTION));
        }
        String messageId = path.getId();
        if (messageId == null || messageId.length() == 0) {
            throw new WSRoutingException(700L, 
                                         resources.msg("wsr.fault.id.required"));
        }
        // If a fault child element is present, ensure that a relatesTo element
        // is present.
        if (path.getFault() != null) {
            String relatesTo = path.getRelatesTo();
            if (relatesTo == null || relatesTo.length() == 0) {
                throw new WSRoutingException(700L, 
                                             resources.msg("wsr.fault.relatesTo.required"));
            }
        }
    }

    /**
     * Create a valid path header for a return message. The id
     * of this new path is a new UUID, and the relatesTo is the id of receivedPath.
     * The fwd path of the return path is the rev path of receivedPath.
     * 
     * @param  receivedPath the path that was received with the message.
     * @param  action the action value to set in the return path.
     * @param  from the from value to set in the return path.
     * @return the return path.
     * @throws WSRoutingException if the received path has no rev path.  
     */    
    public static Path_t createReturnPath(Path_t receivedPath, String action, String from) 
                throws WSRoutingException {
        // The return path is routed by its fwd vias only and has no to value. Its relatesTo is the
        // received id and may be null when the received path had none.
        Path_t returnPath = new Path_t();
        Rev_t rev = receivedPath.getRev();
        if (rev == null || rev.getVia() == null || rev.getVia().length == 0) {
            throw new WSRoutingException(751L);
        }
        returnPath.setAction(action);
        returnPath.setFrom(from);
        Fwd_t fwd = new Fwd_t();
        fwd.setVia(rev.getVia());
        returnPath.setFwd(fwd);
        String messageId = UUIDGenerator.getDefaultInstance().newUUID().toString();
        returnPath.setId(messageId);
        returnPath.setRelatesTo(receivedPath.getId());
        return returnPath;
    }

    /**
     * Create a path header. The id
     * of this new path is a new UUID.
     * 
     * @param  action    the action value to set.
     * @param  to        the to value to set.
     * @param  fwd       the fwd addresses to set. If null or len==0, they are not set.
     * @param  rev       the rev addresses to set. If null or len==0, they are not set.
     * @param  from      the from value to set.
     * @param  relatesTo the relatesTo value to set.
     * @return the new path.
     */    
    public static Path_t createPath(String action, String to, String[] fwd, String[] rev, 
                                    String from, String relatesTo) throws WSRoutingException {
        Path_t path = new Path_t();
        // A null or empty array leaves fwd unset, rather than adding an empty fwd element.
        if (fwd != null && fwd.length > 0) {
            Fwd_t fwdPath = new Fwd_t();
            Via_t[] fwdVia = new Via_t[fwd.length];
            for (int i = 0; i < fwdVia.length; i++) {
                fwdVia[i] = new Via_t();
                fwdVia[i].setContent(fwd[i]);
            }
            fwdPath.setVia(fwdVia);
            path.setFwd(fwdPath);    
        }    
        if (rev != null && rev.length > 0) {
            Rev_t revPath = new Rev_t();
            Via_t[] revVia = new Via_t[rev.length];
            for (int i = 0; i < revVia.length; i++) {
                revVia[i] = new Via_t();
                revVia[i].setContent(rev[i]);
            }
            revPath.setVia(revVia);
            path.setRev(revPath);    
        }    
        path.setAction(action);
        path.setTo(to);
        String messageId = UUIDGenerator.getDefaultInstance().newUUID().toString();
        path.setId(messageId);
        path.setFrom(from);
        path.setRelatesTo(relatesTo);
        return path;
    }
    
    /** 
     * Add fault content to a path.
     * 
     * @param  path the path read from the service request.
     * @param  wsre the fault details.
     */
    public static Path_t addFaultToPath(Path_t path, WSRoutingException wsre) {
        // Changes and returns the given path. The action is forced to FAULT_ACTION so the path
        // satisfies the fault rule in validatePath.
        Fault_t fault = new Fault_t();
        fault.setFaultcode(BigInteger.valueOf(wsre.getCode()));
        fault.setFaultreason(wsre.getReason());
        path.setFault(fault);
        path.setAction(FAULT_ACTION);
        return path;
    }

    /**
     * Process a path header for an intermediary router, doing 
     * whatever checks are required to make sure the service got to the right 
     * router. If all OK the path is returned, if not an exception is thrown.
     * The fwd path must be present, and its first element must be blank or
     * match one of the given endpoints.
     * After these checks, the top stage of the fwd path is removed and, if
     * a rev path exists, our first endpoint is added as its head.
     *
     * @param  hopURLS the endpoints under which this router is invoked.
     * @param  path the incoming path.
     * @throws WSRoutingException with an appropriate reason for the problem.
     */
    public static Path_t processIntermediaryHeader(String[] hopURLS, Path_t path) 
                throws WSRoutingException {
        // Changes the given path in place. The fwd path must hold at least one via.
        Fwd_t fwd = path.getFwd();
        if (fwd == null || fwd.getVia() == null || fwd.getVia().length == 0) {
            throw new WSRoutingException(700L, 
                                        resources.msg("wsr.fault.fwd.missing"));
        }
        // 1. Get the top element of the fwd path - check that it matches
        // one of our endpoints.
        Via_t[] via = fwd.getVia();
        String topEntry = via[0].getContent();
        boolean match = false;
        if (topEntry == null || topEntry.length() == 0) {
            // a blank entry is taken to match our endpoint. 
            match = true;
        } else {
            match = matchEndpoint(hopURLS, topEntry); 
        }
        if (!match) {
            throw new WSRoutingException(713L, 
                                        resources.msg("wsr.fault.bad.via",
                                        topEntry, endpointsToString(hopURLS)));
        }
        // 2. Remove the top stage from the fwd path.
        Via_t[] newvias = new Via_t[via.length-1];
        System.arraycopy(via, 1, newvias, 0, via.length-1);
        fwd.setVia(newvias);
        
        Rev_t rev = path.getRev();
        if (rev != null) { 
            Via_t[] revvia = rev.getVia();
            if (revvia == null) {
                revvia = new Via_t[0];
            }
            // 3. Add a new stage onto the rev path for us. 
            Via_t[] newrevvias = new Via_t[revvia.length+1];
            System.arraycopy(revvia, 0, newrevvias, 1, revvia.length);
            Via_t ourvia = new Via_t();
            // The first endpoint is recorded even when the top entry matched a different one.
            ourvia.setContent(hopURLS[0]);
            newrevvias[0] = ourvia;
            path.getRev().setVia(newrevvias);
        }    
        return path;
    }
    
    /**
     * Process a path header for an ultimate receiver, doing
     * whatever checks are required to make sure the service got to the right 
     * receiver. If all OK the path is returned, if not an exception is thrown.
     * Either:<ul>
     * <li>the fwd path is empty, and the to value is present and matches
     *     one of the given endpoints, or</li>
     * <li>the to value is blank and the fwd path holds a single via matching
     *     one of the given endpoints; this via is then removed.</li></ul>
     * 
     * @param  iorURLS the endpoints under which this receiver is invoked.
     * @param  path the incoming path.
     * @throws WSRoutingException with an appropriate reason for the problem.
     */
    public static Path_t processUltimateReceiverHeader(String[] iorURLS, Path_t path) 
                throws WSRoutingException {
        // With no fwd vias, the to value alone must name one of the endpoints, and the path is
        // returned unchanged.
        Fwd_t fwd = path.getFwd();
        if (fwd == null || fwd.getVia() == null || fwd.getVia().length == 0) {
            String to = path.getTo();
            if (to == null) {
                throw new WSRoutingException(700L,
                            resources.msg("wsr.fault.reciever.to.required"));
            }
            if (!matchEndpoint(iorURLS, to)) {
                throw new WSRoutingException(713L, 
                            resources.msg("wsr.fault.reciever.bad.to", to, 
                                          endpointsToString(iorURLS)));
            }
            return path;
        }
        // Exactly one via and a blank to: the via must match, and fwd is then emptied. Any other
        // shape, such as several vias or one via together with a to, fails with 713.
        if (fwd.getVia().length == 1 && (path.getTo() == null || path.getTo().length() < 1)) {
            if (!matchEndpoint(iorURLS, fwd.getVia()[0].getContent())) {
                throw new WSRoutingException(713L,
                    resources.msg("wsr.fault.reciever.bad.via", fwd.getVia()[0].getContent(),
                                  endpointsToString(iorURLS)));
            }
            Via_t[] newvias = new Via_t[0];
            fwd.setVia(newvias);
            return path;
        }
        throw new WSRoutingException(713L, 
                            resources.msg("wsr.fault.reciever.bad.fwd"));
    }

    /** 
     * Get the next address where a message should be forwarded.
     * 
     * @param  path the source path.
     * @return the URL of the next processing element.
     * @throws WSRoutingException if no valid address exists (request path
     *         is corrupt.
     */
    public static String getForwardingEndpoint(Path_t path) throws WSRoutingException {
        // The head fwd via comes before to, and its content is returned even when it is blank.
        Fwd_t fwd = path.getFwd();
        if (fwd != null) { 
            Via_t[] vias = fwd.getVia();
            if (vias != null && vias.length > 0) {
                return vias[0].getContent();
            }
        }
        String to = path.getTo();
        if (to != null) {
            return to;
        }
        throw new WSRoutingException(700L, 
                        resources.msg("wsr.fault.bad.fwd"));
    }
    
    /**
     * Replace the first fwd via element with the given endpoint address,
     * or set the to value if there is no fwd via.
     */
    public static Path_t setForwardingEndpoint(Path_t path, String forwardingEndpoint) {
        Fwd_t fwd = path.getFwd();
        Via_t[] vias = null;
        if (fwd != null) { 
            vias = fwd.getVia();
        }
        if (vias != null && vias.length > 0) {
            // Overwrites the head via in place, and the fwd path keeps its length.
            vias[0].setContent(forwardingEndpoint);
        } else {
            // no fwd path?? 
            path.setTo(forwardingEndpoint);
        }
        return path;
    }
    
    public static String getPathAsString(Path_t path) { 
        if (path == null) { 
            return null;
        }
        // Used only for debug logging. Only the trailing space is removed from a via list, so vias
        // a and b print as "a , b ,".
        StringBuffer b = new StringBuffer();
        b.append("action    : " + path.getAction() + "\n");
        b.append("to        : " + path.getTo() + "\n");
        b.append("from      : " + path.getFrom() + "\n");
        b.append("id        : " + path.getId() + "\n");
        b.append("relates to: " + path.getRelatesTo() + "\n");
        Fwd_t fwd = path.getFwd();
        if (fwd != null) { 
            b.append("fwd       : ");
            Via_t[] fwdPath = fwd.getVia();
            if (fwdPath != null) { 
                for (int i = 0; i < fwdPath.length; i++) { 
                    b.append(fwdPath[i].getContent() + " , ");
                }
                b.deleteCharAt(b.length()-1).append("\n");    
            }
        }
        Rev_t rev = path.getRev();
        if (rev != null) { 
            b.append("rev       : ");
            Via_t[] revPath = rev.getVia();
            if (revPath != null) { 
                for (int i = 0; i < revPath.length; i++) { 
                    b.append(revPath[i].getContent() + " , ");
                }
                b.deleteCharAt(b.length()-1).append("\n");    
            }
        }
        Fault_t fault = path.getFault();
        if (fault != null) { 
            b.append("fault     : ");
            b.append(" code:" + fault.getFaultcode());
            b.append(", reason:" + fault.getFaultreason() + "\n");
        }
        return b.toString();
    }
    
    private static SOAPHeaderElement getPathHeaderElement(SOAPHeader header)
                throws WSRoutingException {
        // Returns the first header child in WSROUTING_NS whose local name is "path". It never
        // returns null, and throws 701 when no child matches. Children that are not
        // SOAPHeaderElements are skipped.
        Iterator iter = header.getChildElements();
        while (iter.hasNext()) {
            Object child = iter.next();
            if (!(child instanceof SOAPHeaderElement)) {
                continue;
            }
            SOAPHeaderElement headerElem = (SOAPHeaderElement) child;
            if (headerElem.getElementName().getURI().equals(WSROUTING_NS) 
                && headerElem.getElementName().getLocalName().equals (WSROUTING_PATH)) {
                return headerElem;
            }    
        }
        throw new WSRoutingException(701L);
    }

    /**
     * Returns true, if idURLs contains an endpoint that matches 
     * endpoint. 
     */
    private static boolean matchEndpoint(String[] idURLs, String endpoint) {
        // Exact, case-sensitive string equality with no URL normalisation, and a null endpoint
        // never matches.
        for (int i = 0; i < idURLs.length; i++) {
            if (idURLs[i].equals(endpoint)) {
                return true;
            }
        }    
        return false;
    }
    
    private static String endpointsToString(String[] endpoints) { 
        StringBuffer buff = new StringBuffer(100);
        for (int i = 0; i < endpoints.length; i++) {
            buff.append(endpoints[i] + ",");
        }
        // Drops the trailing comma, so {"a", "b"} gives "a,b".
        buff.deleteCharAt(buff.length()-1);
        return buff.toString();
    }
}
