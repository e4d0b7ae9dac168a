package com.jalmedex.capeconnect.transport.file.common;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.io.MessageWriter;

import java.io.File;

/**
 *  Writes the contents of a CCMessage to disk.  This implementation is used when 
 *  the fileContentSOAP property is true. It differs from the 
 *  NonSOAPContentWriter in that only the SOAP message part is written to disk and not 
 *  any attachments.
 */
public class SOAPContentWriter extends ContentWriter implements MessageWriter {
	
	private String requestCharEncoding;
	private FileNameConstructor nameCtr;
	private String extraPathInfo;
	
    // All of the properties required by this MessageWriter
    // implementation are passed as constructor arguments. 
	public SOAPContentWriter(FileNameConstructor nameCtr, String extraPathInfo, 
	    String requestCharEncoding) {
	    
		this.requestCharEncoding = requestCharEncoding;
		this.nameCtr = nameCtr; 
		this.extraPathInfo = extraPathInfo;
	}
	
	/**
	 * Writes the <b>root</b> part of the given CCMessage to disk.  
	 */
	public void writeFrom(CCMessage aMessage) throws TransportException {
		// BODY never takes an attachment suffix, so the 0 counts are unused. Attachments of the
		// message are not written.
		File outputFile = this.nameCtr.constructOutputFile(aMessage.getAppName(), 
			this.extraPathInfo, PartType.BODY, 0, 0);
		File tmpFile = this.nameCtr.createTmpFile(outputFile);
		// Content goes to a temporary file first and is renamed only after it is fully written, so
		// the final name never shows a partial file.
		writeContent(tmpFile, aMessage, this.requestCharEncoding);
		// An existing file with the output name is never replaced.
		if (outputFile.exists()) {
			throw new TransportException(
				resources.msg("ContentWriter.error.response.rename.exists", 
					tmpFile.getAbsolutePath(), outputFile.getAbsolutePath()));
		}
		if (!tmpFile.renameTo(outputFile)) {
			throw new TransportException(
				resources.msg("ContentWriter.error.response.rename", 
					tmpFile.getAbsolutePath(), outputFile.getAbsolutePath()));
		}
	}
}
