package com.jalmedex.capeconnect.wscall;

/**
 * A WSCallProcessor is responsible for invoking a Web Service operation.
 */
public interface WSCallProcessor {
    /**
     * Initiates the invocation of a Web Service operation.
     *
     * @param request the Web Service request to be invoked
     * @return the response Object from the Web Service invocation
     * @exception Exception if an error occurs
     */
    WSCall processCall(WSCall request)
    throws Exception ;
}
