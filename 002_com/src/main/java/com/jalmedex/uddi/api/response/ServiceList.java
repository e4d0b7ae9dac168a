package com.jalmedex.uddi.api.response;

/** The answer of a UDDI find_service inquiry. */
public class ServiceList {

    private final ServiceInfo[] serviceInfos;

    public ServiceList(ServiceInfo[] serviceInfos) {
        this.serviceInfos = serviceInfos;
    }

    /** @return the services found; empty when none */
    public ServiceInfo[] getServiceInfos() {
        return serviceInfos;
    }
}
