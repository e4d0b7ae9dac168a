/*
 * Writes a message to files named by a FileNameConstructor: a fault's root text goes to the
 * failure directory, and each attachment of any other message gets its own file. Every file is
 * first written to a temporary file in the target's directory and then renamed to its final name.
 * A non-fault message with no attachments is rejected.
 */
package com.jalmedex.capeconnect.transport.file.common;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.io.MessageWriter;

import java.io.File;

/**
 * Writes each attachment of a CCMessage to its own file, or the root
 * part of a fault message to the failure directory.
 */
public class NonSOAPContentWriter extends ContentWriter implements MessageWriter {
	
	private FileNameConstructor nameCtr;
	private String extraPathInfo;
	/**
	 * Used only for a fault's root text; attachments are copied as raw bytes by writePart.
	 */
	private String faultCharEncoding;
	
	public NonSOAPContentWriter(FileNameConstructor nameCtr, String extraPathInfo, String faultCharEncoding) {
		this.nameCtr = nameCtr;
		this.extraPathInfo = extraPathInfo;
		this.faultCharEncoding = faultCharEncoding;
	}
	
	public void writeFrom(CCMessage aMessage) throws TransportException {
		if (aMessage.isFault()) {
			writeFault(aMessage);
			return;
		}
		int numberOfParts = aMessage.getAttachmentCount();
		if (numberOfParts == 0) {
			throw new TransportException(
				resources.msg("ContentWriter.error.response.no_attachments", 
					aMessage.getAppName()));
		}
		File outputFile = null;
		File tmpFile = null;
		// i is zero-based for getAttachment, while names use i+1: three attachments give suffixes
		// _1of3, _2of3 and _3of3, and a single attachment gets no suffix.
		for (int i = 0; i < numberOfParts; i++) {
			outputFile = this.nameCtr.constructOutputFile(aMessage.getAppName(), 
				this.extraPathInfo, PartType.ATTACHMENT, i+1, numberOfParts);
			tmpFile = this.nameCtr.createTmpFile(outputFile);
			writePart(tmpFile, aMessage, i);
			// An existing output file is never replaced; it is checked before renameTo because
			// renameTo's handling of an existing target differs by platform.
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
	
	private void writeFault(CCMessage message) throws TransportException {
		File outputFile = null;
		File tmpFile = null;
		outputFile = this.nameCtr.constructOutputFile(message.getAppName(), 
			this.extraPathInfo, PartType.FAULT, 0, 0);
		tmpFile = this.nameCtr.createTmpFile(outputFile);
		writeContent(tmpFile, message, this.faultCharEncoding);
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
