/*
 * Declares how messages become call objects: a request CCMessage yields a WSCallRequest, and a
 * response CCMessage yields a WSCallResponse. One overload also takes a properties map.
 */
package com.jalmedex.capeconnect.api.message;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCException;

import java.util.Map;

/**
 * Decoder that builds call requests and responses from messages.
 */
public interface CCMessageDecoder {
    WSCallRequest decodeRequest(CCMessage requestMsg) throws CCException;
    WSCallResponse decodeResponse(CCMessage responseMsg) throws CCException;
    WSCallResponse decodeResponse(CCMessage responseMsg, Map properties) throws CCException;
}
