package com.jalmedex.capeconnect.router.config;

import com.jalmedex.utils.StringNameValueMapAdapter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Java Object representation of the POJO required to define CapeConnect Router destinations.
 */
public class DestinationConfig implements Serializable {
    
    
    private String name;
    private String type;
    private String endpoint;
    private String description;
    private DestinationAttachmentsConfig attachmentProcessing;
    
    /**
     * Never reassigned; get/setProperties read and replace the adapter's map rather than this
     * field.
     */
    private StringNameValueMapAdapter properties = new StringNameValueMapAdapter();

    /**
     * Gets the name of this destination config
     * @return This destination's name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Get's the description that has been assigned to the destination.
     * 
     * @return the description that has been assigned to this destination.
     */
    public String getDescription() {
        return description;
    }


    /**
     * Sets the description that has been assigned to this destination.
     * 
     * @param description the description that has been assigned to this destination.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    
    /**
     * Gets the destination type, the endpoint's transport type.
     * @return The endpoint type - namely the transport type for this destination
     */
    public String getType() {
        return type;
    }

    
    public void setType(String type) {
        this.type = type;
    }


    /**
     * Gets the endpoint that is used to define the physical destination of messages.
     * @return The physical endpoint of this destination
     */
    public String getEndpoint() {
        return endpoint;
    }


    /**
     * Sets the endpoint that is used to define the physical address of messages.
     * @param endpoint The physical endpoint of this destination
     */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }


    /**
     * Gets the properties of the endpoint address.
     * 
     * @return Set of properties of this endpoint.
     */
    public Map getProperties() {
        return properties.getMap();
    }


    /**
     * Sets the set of endpoint properties of this address.
     */
    public void setProperties(Map properties) {
        this.properties.setMap(properties);
    }



    /**
     * Iff defined, indicates the attachment settings for routing messages and their attachments to this destination.
     * @return The attachment configuration that describes the destination's attachment processing support.
     */
    public DestinationAttachmentsConfig getAttachmentProcessing() {
        return this.attachmentProcessing;
       
    }


    /**
     * Iff defined, indicates the attachment settings for routing messages and their attachments to this destination.
     * @param attachmentProcessing The attachment configurations that describe the destination's attachment processing
     * support.
     */
    public void setAttachmentProcessing(DestinationAttachmentsConfig attachmentProcessing) {
        this.attachmentProcessing = attachmentProcessing;
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("name:").append(name);
        sb.append(",description:").append(description);
        sb.append(",type:").append(type);
        sb.append(",endpoint:").append(endpoint);
        
        // Each property is written as key:value plus a comma, and the attachment text follows with
        // no separator, e.g. property a=1 gives
        // 'props:a:1,sendSeparately:true,exceptionCreated:false'.
        sb.append(",props:");
        if (properties != null) {
            Map props = properties.getMap();
            // The text follows the map's key iteration order, and equals compares this text, so
            // that order decides equality too.
            Iterator iter = props.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                sb.append(key).append(":").append(props.get(key));
                sb.append(",");
            }
        }
        
        // Left out when no attachment settings are defined, so equals sees no attachment text for
        // such a destination.
        if (attachmentProcessing != null) {
            sb.append(attachmentProcessing.toString());
        }
        
        return sb.toString();
    }


    /**
     * Equality is textual: name, description, type, endpoint, every property and the attachment
     * settings must render identically in toString. Null or another type is unequal.
     */
    public boolean equals(Object o) {
        if ( (o instanceof DestinationConfig) == false ) {
            return false;
        }
        DestinationConfig in = (DestinationConfig) o;
        return toString().equals(in.toString());        
    }
}
