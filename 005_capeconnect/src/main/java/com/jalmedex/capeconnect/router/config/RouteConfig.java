package com.jalmedex.capeconnect.router.config;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Java Object representation of the POJO required to define CapeConnect Router endpoint routes.
 */
public class RouteConfig implements Serializable {
    
    
    
    private String name;
    private String description;
    private String soapPattern;
    private DestinationAttachmentsConfig attachmentProcessing;
    private ProviderConfig provider;
    /**
     * Routes are enabled unless set otherwise.
     */
    private boolean enabled = true;
    
    
    // provider transport types that support attachment processing
    private static HashSet attachmentSupportTypesSet = new HashSet(3);
    static {
        attachmentSupportTypesSet.add("HTTP");
        attachmentSupportTypesSet.add("IBMMQ JMS");
        attachmentSupportTypesSet.add("JBOSS JMS");    
    }
   
    
    /**
     * Indicates whether the route is supported for attachment processing: effectively, whether the
     * provider's transport type is suitable for attachments to be supported.
     * @return 'true' if attachments can be supported; 'false' otherwise
     */
    public boolean supportsAttachments() {
        // Requires a provider; with none set, getProvider() returns null and this throws
        // NullPointerException.
        return attachmentSupportTypesSet.contains(getProvider().getType());
    }
    
    
    /**
     * Gets the unique name of this route.
     * @return This route's name
     */
    public String getName() {
        return name;
    }

    
    public void setName(String name) {
        this.name = name;
    }


    /**
     * Get's the description that has been assigned to the route.
     * 
     * @return the description that has been assigned to this route.
     */
    public String getDescription() {
        return description;
    }


    /**
     * Sets the description that has been assigned to this route.
     * 
     * @param description the description that has been assigned to this route.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    
    /**
     * Gets the SOAP pattern of this route.
     * @return This route's pattern
     */
    public String getSoapPattern() {
        return soapPattern;
    }


    /**
     * Sets the SOAP pattern of this route.
     * @param soapPattern This route's pattern
     */
    public void setSoapPattern(String soapPattern) {
        this.soapPattern = soapPattern;
    }


    /**
     * Iff defined, indicates the attachment settings for routing messages and their attachments.
     * @return The attachment configuration that describes the route's attachment processing support.
     */
    public DestinationAttachmentsConfig getAttachmentProcessing() {
        return attachmentProcessing;
       
    }


    /**
     * Iff defined, indicates the attachment settings for routing messages and their attachments.
     * @param attachmentProcessing The attachment configuration that describes the route's attachment processing
     * support.
     */
    public void setAttachmentProcessing(DestinationAttachmentsConfig attachmentProcessing) {
        this.attachmentProcessing = attachmentProcessing;
    }


    /**
     * Get the provider configuration indicated by this route
     * @return provider configuration indicated by this route
     */
    public ProviderConfig getProvider() {
        return provider;
    }


    public void setProvider(ProviderConfig provider) {
        this.provider = provider;
    }


    /**
     * Indicates whether this route is enabled.
     * @return 'true' if this route is enabled; 'false' otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Attachment settings are not included here, though equals compares them.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("name:").append(name);
        sb.append(",description:").append(description);
        sb.append(",soapPattern:").append(soapPattern);
        sb.append(",enabled:").append(enabled);
        // The provider is rendered through its own toString, or as 'null' when unset.
        sb.append(",provider:").append(provider);
        return sb.toString();
    }


    /**
     * Requires non-null name and provider on this route; description, soapPattern and attachment
     * settings may be null on either side, and null matches only null.
     */
    public boolean equals(Object o) {
        if ( (o instanceof RouteConfig) == false ) {
            return false;
        }
        RouteConfig in = (RouteConfig) o;
        
        if ( getName().equals(in.getName()) == false) {
            return false;
        }
        
        if ( (getDescription() == null ? in.getDescription() != null : getDescription().equals(in.getDescription()) == false)) {
            return false;
        }
        
        String pat = getSoapPattern();
        String inPat = in.getSoapPattern();
        
        if (pat == null ) {
            if (inPat != null) {
                return false;
            }
        } else {
            if (pat.equals(inPat) ==false) {
                return false;
            }
        }
             
        DestinationAttachmentsConfig dac = getAttachmentProcessing();
        DestinationAttachmentsConfig inDac = in.getAttachmentProcessing();
        
        if (dac == null ) {
            if (inDac != null) {
                return false;
            }
        } else {
            // Delegates to DestinationAttachmentsConfig.equals, which needs the flag and
            // sendSeparately to match.
            if (dac.equals(inDac) ==false) {
                return false;
            }
        }
       

        // Provider equality is whatever ProviderConfig.equals defines.
        if ( getProvider().equals(in.getProvider()) == false) {
            return false;
        }
        
        // The enabled flag counts, so an enabled and a disabled copy of a route are unequal.
        if (this.isEnabled() != in.isEnabled()) {
            return false;
        }
        
        return true;
       
       
    }
    
    
}
