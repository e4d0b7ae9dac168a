package com.jalmedex.capeconnect.transport.file.server;

import com.jalmedex.capeconnect.attachments.mime.MIMEHelper;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageAttachment;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.io.MessageContentReader;

import java.io.File;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.FileTypeMap;

/**
 * Reads content that is not SOAP (a dropped file, a JMS message body) into a
 * message: the configured SOAP envelope becomes the root part and the content
 * is added as its one attachment, with the content type its data source reports.
 */
public class NonSOAPContentReader implements MessageContentReader {

    private final String soapEnvelope;
    private DataSource input;

    /**
     * For subclasses, which supply the content with {@link #setInput(DataSource)}.
     *
     * @param aSoapEnvelope the SOAP envelope text of the request
     */
    protected NonSOAPContentReader(String aSoapEnvelope) {
        this.soapEnvelope = aSoapEnvelope;
    }

    /**
     * @param aFile         the file whose content is read
     * @param aFileTypeMap  maps the file name to a content type; null for the default map
     * @param aSoapEnvelope the SOAP envelope text of the request
     */
    public NonSOAPContentReader(File aFile, FileTypeMap aFileTypeMap, String aSoapEnvelope) {
        this(aSoapEnvelope);
        FileDataSource ds = new FileDataSource(aFile);
        if (aFileTypeMap != null) {
            ds.setFileTypeMap(aFileTypeMap);
        }
        setInput(ds);
    }

    protected void setInput(DataSource aDataSource) {
        this.input = aDataSource;
    }

    public void readContentTo(CCMessage aMessage) throws TransportException {
        // Without an envelope there is no SOAP request to carry the content.
        if (soapEnvelope == null || soapEnvelope.trim().length() == 0) {
            throw new TransportException("no SOAP envelope is configured for non-SOAP content");
        }
        if (input == null) {
            throw new TransportException("no content to read");
        }
        aMessage.setRootPartText(soapEnvelope);
        aMessage.getRootPart().getHeaders().setHeader("content-type", "text/xml; charset=utf-8");

        CCMessageAttachment attachment = aMessage.createAttachment();
        attachment.setDataHandler(new DataHandler(input));
        attachment.getHeaders().setHeader("content-type", input.getContentType());
        attachment.getHeaders().setHeader("content-id", "<" + MIMEHelper.createRootID() + ">");
        aMessage.addAttachment(attachment);
    }
}
