/*
 * Holds the service key, business key and name of one serviceInfo element. From InquiryProxy, a
 * missing key attribute arrives as an empty string and a missing name as null.
 */
package com.jalmedex.uddi.api.response;

/** One service found by a UDDI find_service inquiry. */
public class ServiceInfo {

    private final String serviceKey;
    private final String businessKey;
    private final String name;

    public ServiceInfo(String serviceKey, String businessKey, String name) {
        this.serviceKey = serviceKey;
        this.businessKey = businessKey;
        this.name = name;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public String getName() {
        return name;
    }
}
