package com.jalmedex.capeconnect.message;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.uri.WSURI;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

public class MessageUtils {
    
    private static final String MODULE = "capeconnect.security.MessageUtils";
    
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    
    protected static final Logger mLogger = LogControl.getLogger(MODULE);

    // magic data for extracting SOAP header contents from SOAP message
    private static final String SOAP_HEADER_MAGIC = ":Header";
    private static final String START_SOAP_BODY_MAGIC = ":Body";
    

    /**
     *  Utility function: the message/URI should map to an application in the URI space.  But
     *  *who* is the caller?  How can we limit access by username/role/...?
     * @param request
     * @return name of CapeConnect application/API registered for the request
     * @throws CCException
     */
    public static String getApplicationNameForMessage(CCMessage request) throws CCException {
        String applicationName = null;
        
        // process request
        String payload = null;

        try {
            payload = request.getMessageText();
        } catch (CCException ccExc) {
            return null;
        }

        MethodDetails details = getMethodDetails(payload);

        if (DEBUG.getDebugLevel() > 88) mLogger.debug("Lookup of application with method: " + 
                details.getMethodName() + ", namespace: " + details.getMethodNamespace());
        
        WSURI targetURI = request.getTargetURI();
        String uriString = targetURI == null ? null : targetURI.getUriString();
        
        applicationName = WebServiceManager.getInstance().getApplicationNameForMethod(uriString,
                                                                                      details.getMethodName(),
                                                                                      details.getMethodNamespace());
        
        if (DEBUG.getDebugLevel() > 88)
            mLogger.debug("Got application name of " + applicationName);

        return applicationName;
    }
    

    public static MethodDetails getMethodDetails(String payload) {

        // localName could be 'Body' or the top name of the body part
        String methodName = null, methodNamespace = null;        
        int payloadLength = payload.length();
        
        // have entire SOAP message - go to string analysis
        int bodyStartIndex = getIndexOfMethod(payload);

        if (bodyStartIndex >= 0) {
            bodyStartIndex++;
            int colonIndex = payload.indexOf(':', bodyStartIndex);
            int nameEnd = bodyStartIndex;
            while (nameEnd < payloadLength && " \t\n\r/>".indexOf(payload.charAt(nameEnd)) < 0) nameEnd++;
            if (colonIndex < 0 || colonIndex > nameEnd) colonIndex = bodyStartIndex - 1;  // no prefix on method

            if (DEBUG.getDebugLevel() > 88)
                mLogger.debug("Colon following method at index " + colonIndex);

            String namespaceName = null;
            
            if (colonIndex > 0) {
                int endOfMethodIndex = -1;
                int endOfMethodTagIndex = -1;
                int tmpIndex = colonIndex + 1;
                
                // position of method name can be followed by whitespace, / or >
                try {
                    while (endOfMethodIndex == -1 && tmpIndex++ < payloadLength) {
                        char testChar = payload.charAt(tmpIndex);
                        switch (testChar) {
                        case ' ':
                        case '\t':
                        case '\n':
                        case '\r':
                        case '/':
                        case '>':
                            endOfMethodIndex = tmpIndex;  // at end of method name

                            // check for end of method tag
                            if (testChar == '>') {
                                endOfMethodTagIndex = tmpIndex;
                                continue;
                            }
                            
                            // search for end of method tag, starting from current position
                            while (++tmpIndex < payloadLength) {
                                if (payload.charAt(tmpIndex) == '>') {
                                    endOfMethodTagIndex = tmpIndex;
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                        }
                    }
                } catch (StringIndexOutOfBoundsException exc) {
                }
                
                if (DEBUG.getDebugLevel() > 88)
                    mLogger.debug("End of method index is " + endOfMethodIndex);

                if (endOfMethodIndex > 0) {
                    // method name is whatever is between the colon and the end-of-name character.
                    
                    if (DEBUG.getDebugLevel() > 88)
                        mLogger.debug("Getting namespace name from location " + bodyStartIndex + " to " + colonIndex);

                    // bit hacky but it will work in most cases
                    namespaceName = colonIndex < bodyStartIndex ? "" : payload.substring(bodyStartIndex, colonIndex);
      
                    
                    if (DEBUG.getDebugLevel() > 88)
                        mLogger.debug("Getting method name from location " + (colonIndex + 1) +
                                " to " + endOfMethodIndex);
                    methodName = payload.substring(colonIndex + 1, endOfMethodIndex);
                    
                    if (DEBUG.getDebugLevel() > 88)
                        mLogger.debug("Extracted method name >" + methodName + "< and namespace name >" +
                                namespaceName + "< from message");

                    // now we have the namespace but we need the actual URI associated with it.
                    // this can come (albeit with difficulty!) from checking the namespace attributes
                    // on the method itself.  As the namespace is used as a prefix, there will be
                    // namespace information of the form xmlns:namespace-name="dop", or xmlns="dop" with no prefix
                    StringBuffer strBuf = new StringBuffer(100);
                    strBuf.append(namespaceName.length() == 0 ? "xmlns" : "xmlns:");
                    strBuf.append(namespaceName);
                    strBuf.append('=');

                    // work on the assumption that the namespace is defined on the call
                    int namespaceIndex = (endOfMethodTagIndex == -1) ?
                        payload.indexOf(strBuf.toString(), 0) :
                        payload.lastIndexOf(strBuf.toString(), endOfMethodTagIndex);

                    if (DEBUG.getDebugLevel() > 88)
                        mLogger.debug("Looking for namespace string >" + strBuf.toString() + "< starting at " +
                                "index " + (endOfMethodIndex + 1) + "(got index " + namespaceIndex + ")");
                    
                    if (namespaceIndex > 0) {
                        int index = namespaceIndex + strBuf.length() + 1; // +1 for quote - start of URI

                        char quote = payload.charAt(index - 1);  // get quote character
                        if (DEBUG.getDebugLevel() > 88)
                            mLogger.debug("Quote at index " + (index - 1) + " is \"" + quote + "\"");
                        
                        if (quote == '"' || quote == '\'')
                            methodNamespace = payload.substring(index, payload.indexOf(quote, index + 1));
                    }
                }
            }
        }
        
        return new MethodDetails(methodName, methodNamespace);
    }
    
    /**
     *  Retrieve the index at which the method name is located.
     * @param payload
     * @return location of method name, -1 if not found
     */
    private static int getIndexOfMethod(String payload) {
        int index = -1;
        int startIndex;
        
        // check to see if there is a SOAP header present, get start and end position if present
        if ((startIndex = getIndexOfSOAPHeaderStart(payload)) >= 0) {

            if (DEBUG.getDebugLevel() > 88)
                mLogger.debug("Found header start at index " + startIndex); 
            
            int headerEnd = getIndexOfSOAPHeaderEnd(payload, startIndex + 1);
            if (headerEnd > 0) {
                if (DEBUG.getDebugLevel() > 88)
                    mLogger.debug("Found header end at index " + headerEnd); 
                startIndex = headerEnd;
            }
        } else {
            startIndex = 0;
        }

        index = getIndexOfSOAPMethodStart(payload, startIndex);
        
        if (DEBUG.getDebugLevel() > 8)
            mLogger.debug("Start index for searching for start of body: " + startIndex +
                    ", index for start of method is: " + index);        
        
        return index;
    }
    
    /**
     *  Find the start of the SOAP header element in the SOAP message.
     * @param payload
     * @return index of start of SOAP header element, -1 if not found
     */
    protected static int getIndexOfSOAPHeaderStart(String payload) {
        int hdrIndex = payload.indexOf(SOAP_HEADER_MAGIC); 
        if (hdrIndex > 0) {
            // find leader, give up if not found
            while (--hdrIndex > 0) {
                if (payload.charAt(hdrIndex) == '<') break;
            }
        }
        
        if (DEBUG.getDebugLevel() > 88)
            mLogger.debug("Start index for soap header:  " + hdrIndex); 
        
        return hdrIndex;
    }
    
    /**
     * Find the index of the end of the header element.  It is possible for
     * the header contents themselves to contain an element whose name is 'Header',
     * so it is necessary to be careful when checking here!
     * @param payload
     * @param startFrom
     * @return end of SOAP header indicator
     */
    protected static int getIndexOfSOAPHeaderEnd(String payload, int startFrom) {
        
        int headerEnd = payload.indexOf(SOAP_HEADER_MAGIC, startFrom);
        
        if (headerEnd > 0) {
            // check to see if this index is for <Header/> or </Header>
            int testIndex = headerEnd;
            while (testIndex > 0) {
                if (payload.charAt(--testIndex) == '<') {
                    if (payload.charAt(testIndex + 1) != '/') {
                        return getIndexOfSOAPHeaderEnd(payload, headerEnd + SOAP_HEADER_MAGIC.length());
                    }
                    break;
                }
            }
            headerEnd += SOAP_HEADER_MAGIC.length();
            while (payload.charAt(headerEnd++) != '>') {
            }
        }
        
        if (DEBUG.getDebugLevel() > 88)
            mLogger.debug("End index for soap header:  " + headerEnd); 
        
        return headerEnd;
    }

    
    /**
     * Find the index of the first element inside the SOAP body, i.e. the
     * start of the method element.
     * @param payload
     * @param startFrom
     * @return index of the '<' of the method element, -1 if not found
     */
    protected static int getIndexOfSOAPMethodStart(String payload, int startFrom) {
        int index = payload.indexOf(START_SOAP_BODY_MAGIC, startFrom);

        if (DEBUG.getDebugLevel() > 88)
            mLogger.debug("Index of \":Body is " + index);
        
        if (index < 0) {
            return -1;
        }
        
        // find the end of the Body start tag
        index++;   // skip over the :
        int bodyTagEnd = payload.indexOf('>', index);
        if (bodyTagEnd > 0) {
            // start is now the <  of the method name
            index = payload.indexOf('<', bodyTagEnd);
            return index;
        }
        
        return -1;
    }
    
}
