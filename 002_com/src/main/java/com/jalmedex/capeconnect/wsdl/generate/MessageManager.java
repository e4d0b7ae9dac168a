/*
 * Hands out unique message names from one shared instance: a name's first request returns it
 * unchanged, and each repeat gets the next numeric suffix not yet taken.
 */
package com.jalmedex.capeconnect.wsdl.generate;

import java.util.HashMap;
import java.util.Map;

public class MessageManager {
    private MessageManager() {
        _messageMap = new HashMap();
    }

    public static MessageManager Instance() {
        if (_manager == null) {
            _manager = new MessageManager();
        }
        return _manager;
    }

    public String addMessage(String messageName) {
        if (!_messageMap.containsKey(messageName)) {
            _messageMap.put(messageName, new Integer(0));
            return messageName;
        } else {
            Integer val = (Integer) _messageMap.get(messageName);
            // Example: adding "msg" three times yields "msg", "msg1", "msg2"; a suffix is skipped
            // if that exact name is already registered.
            do {
                val = new Integer(val.intValue() + 1);
            } while (_messageMap.containsKey(messageName + String.valueOf(val)));
            _messageMap.put(messageName, val);
            // Registers the suffixed name too, so requesting it later also gets a suffix.
            _messageMap.put(messageName + String.valueOf(val), new Integer(0));
            return (messageName + String.valueOf(val));
        }
    }

    public void clear() {
        _messageMap.clear();
    }

    private Map _messageMap;

    private static MessageManager _manager;
}
