package com.jalmedex.capeconnect.wsdl.generator;

import java.util.HashMap;
import java.util.Map;

/**
 * The manager of messages for WebServiceComponent.
 * This class keeps track of the number of elements using the same
 * name for a message name, so that it can return a unique message
 * name for any subsequent objects.
 */
public class MessageManager
{
    private Map _messageMap = new HashMap(); //name, count pairs
    private static MessageManager _manager;  //singleton instance of this class

    private MessageManager()
    {
    }

    /**
     * Lazily created single instance, so name counts are shared by every caller until clear() is
     * called.
     */
    public static MessageManager Instance()
    {
        if (_manager == null)
        {
            _manager = new MessageManager();
        }

        return _manager;
    }


    /**
     * Repeated names get an increasing suffix. For example, "getX" three times gives "getX",
     * "getX1", "getX2".
     */
    public String addMessage(String messageName)
    {
        //If first instance of this name
        if (!_messageMap.containsKey(messageName))
        {
            //First object to use this base name, so start count at 0.
			_messageMap.put(messageName, new Integer(0));

			return messageName;
        }
        //Use base name with incremented unique id
        else
        {
            //Increment the existing count and update the map.
            Integer val = (Integer)_messageMap.get(messageName);
            String uniqueName;
            do
            {
                val = new Integer(val.intValue() + 1);
                uniqueName = new StringBuffer().append(messageName).append(String.valueOf(val)).toString();
            }
            while (_messageMap.containsKey(uniqueName));
            _messageMap.put(messageName, val);
            _messageMap.put(uniqueName, new Integer(0));

            return uniqueName;
        }
    }
    
    public void clear()
    {
        _messageMap.clear();
    }
}
