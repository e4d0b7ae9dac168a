package com.jalmedex.capeconnect.message.logging;

import com.jalmedex.capeconnect.message.CCMessageException;
import com.jalmedex.utils.api.IDisposable;

import java.util.Map;

/**
 * Interface for a CCMessage writer.
 */
public interface CCMessageLogWriter extends IDisposable {

	/**
	 * Initialises the writer.
	 * @param props the properties to use to initialize the writer
	 * @throws CCMessageException if the writer cannot be initialised
	 */
	void init(Map props) throws CCMessageException;
	
	/**
	 * Writes the CCMessage to the data store.
	 * @param event the CCMessageLogEvent specified for storing the CCMessage
	 * @param attribs attributes specified for the logged message
	 * @throws CCMessageException if the message cannot be written
	 */
	void writeMessage(CCMessageLogEvent event, CCMessageLogAttributes attribs) throws CCMessageException;
	
}
