package com.jalmedex.uddi.api.data;

/** A UDDI binding template: where and how a service is reached. */
public class BindingTemplate {

    private final String bindingKey;
    private final AccessPoint accessPoint;

    public BindingTemplate(String bindingKey, AccessPoint accessPoint) {
        this.bindingKey = bindingKey;
        this.accessPoint = accessPoint;
    }

    public String getBindingKey() {
        return bindingKey;
    }

    /** @return the access point, or null when the template names none */
    public AccessPoint getAccessPoint() {
        return accessPoint;
    }
}
