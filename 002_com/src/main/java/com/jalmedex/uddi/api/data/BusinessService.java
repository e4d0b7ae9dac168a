/*
 * Holds one service from a get_serviceDetail answer as InquiryProxy parses it: its key, its
 * trimmed name and its binding templates.
 */
package com.jalmedex.uddi.api.data;

/** A UDDI business service with its binding templates. */
public class BusinessService {

    private final String serviceKey;
    private final String name;
    private final BindingTemplate[] bindingTemplates;

    public BusinessService(String serviceKey, String name, BindingTemplate[] bindingTemplates) {
        this.serviceKey = serviceKey;
        this.name = name;
        this.bindingTemplates = bindingTemplates;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the array that was passed in; InquiryProxy passes an empty array, not null, when the
     * service lists no templates.
     */
    public BindingTemplate[] getBindingTemplates() {
        return bindingTemplates;
    }
}
