package com.jalmedex.capeconnect.wscontainer.callback;

import com.jalmedex.capeconnect.wscall.WSCall;
import com.jalmedex.capeconnect.wscall.WSCallProcessor;

/**
 * Processor meant to return the response back to the appropriate reply location;
 * currently it returns no response.
 */
public class ResponseRedirectorProcessor implements WSCallProcessor {

    /**
     * @see com.jalmedex.capeconnect.wscall.WSCallProcessor#processCall(com.jalmedex.capeconnect.wscall.WSCall)
     */
    public WSCall processCall(WSCall call) throws Exception {
        // Returns null for every Call, so no response is produced whatever the Call holds.
        return null;
    }
}
