package com.jalmedex.capeconnect.samples.hello;

import com.jalmedex.capeconnect.attachments.dime.serialization.DIMEType;

import javax.activation.DataHandler;

/**
 * The content of a DIME attachment and the location the SOAP body refers to it by (the schema
 * type DimeAttachment of hello.wsdl).
 */
public class DimeAttachment implements DIMEType {

    private String location;
    private DataHandler content;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public DataHandler getContent() {
        return content;
    }

    public void setContent(DataHandler content) {
        this.content = content;
    }
}
