package com.jalmedex.capeconnect.transport.file.common;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.io.FastOutputStreamWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataHandler;

/**
 * Contains methods for writing the body and attachments of a CCMessage 
 * to a specified file.   
 */
public class ContentWriter {
	
	/**
	 * Subclasses share these resources. Message keys are built as RESOURCE_PREFIX plus a suffix.
	 */
	protected static final I18NHelper resources = I18NHelper.getInstance( ContentWriter.contentWriterClass == null ? (ContentWriter.contentWriterClass = loadClass( "com.jalmedex.capeconnect.transport.file.common.ContentWriter" )) : ContentWriter.contentWriterClass );
    protected static final String RESOURCE_PREFIX = "ContentWriter.";
    
	/**
	 * Writes the <b>root</b> part of the given CCMessage to the given
	 * outputFile.
	 * 
	 * @param outputFile the File to write the content to.
	 * @param aMessage the CCMessage to extract the root part from.
	 * @param charEncoding the character encoding to use.
	 * @throws TransportException for anything untoward that happens 
	 * during file creation/writing.
	 */
	protected void writeContent(File outputFile, CCMessage aMessage,
		String charEncoding) throws TransportException {
			
         // A missing or unwritable file and an unknown encoding are both reported under the same
         // message key.
         FastOutputStreamWriter writer;
		 try {
		 	writer = new FastOutputStreamWriter(
	 			new FileOutputStream(outputFile), charEncoding);
		 } catch (FileNotFoundException fnfExc) {
		 	throw new TransportException(
		 		resources.msg(RESOURCE_PREFIX + "error.writing.output", 
		 			outputFile.getAbsolutePath(), fnfExc.getLocalizedMessage()), 
				 fnfExc );
		 } catch (UnsupportedEncodingException unspEncExc) { 
		 	throw new TransportException(
		 		resources.msg(RESOURCE_PREFIX + "error.writing.output", 
		 			outputFile.getAbsolutePath(), 
		 			unspEncExc.getLocalizedMessage()), unspEncExc );
		 }
		 try {
			// The root part is written as text in charEncoding. Attachments are not written here.
			writer.write( aMessage.getRootPartText() );
			writer.flush();
			writer.close();
		 } catch (IOException ioExc) {
			try { writer.close(); } catch (Exception closeExc) { }
			throw new TransportException(
				resources.msg(RESOURCE_PREFIX + "error.writing.output", 
					outputFile.getAbsolutePath(), ioExc.getLocalizedMessage()), ioExc );
		 }
	}
	
	/**
	 * Extracts the content of an attached part that is identified
	 * by the given attachmentNumber in the given CCMessage.  This
	 * content is written to the specified outputFile.
	 * 
	 * @param outputFile the File to write the content to.
	 * @param aMessage the CCMessage to extract the attachment
	 * from.
	 * @param attachmentNumber the index of the attachment to write.
	 * @throws TransportException for anything untoward that happens 
	 * during file creation/writing.
	 */
	protected void writePart(File outputFile, CCMessage aMessage, 
		int attachmentNumber) throws TransportException {
		OutputStream ostream = null;
		try {
			// FileOutputStream truncates an existing file, so the empty temporary file from
			// createTmpFile is simply overwritten.
			ostream = 
				new BufferedOutputStream(new FileOutputStream(outputFile));
			// attachmentNumber is a zero-based index into the message's attachments, while output
			// file names count from one.
			DataHandler handler = 
				aMessage.getAttachment(attachmentNumber).getDataHandler();
			// The attachment bytes are copied as they are through its DataHandler, with no
			// character encoding applied.
			handler.writeTo(ostream);
			ostream.flush();
			ostream.close();
		} catch (IOException ioExc) {
			if (ostream != null) {
				try { ostream.close(); } catch (IOException closeExc) { }
			}
			throw new TransportException(
				resources.msg(RESOURCE_PREFIX + "error.writing.output", 
				outputFile.getAbsolutePath(), ioExc.getLocalizedMessage()), ioExc );
		}
	}
    /**
     * Left without an initializer so the Class cached by the resources initializer above is not
     * overwritten.
     */
    static Class contentWriterClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }    
    }
}
