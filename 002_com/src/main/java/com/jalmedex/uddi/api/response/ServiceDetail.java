/*
 * Wraps the services InquiryProxy read from a serviceDetail answer, one for each businessService
 * element, in reply order.
 */
package com.jalmedex.uddi.api.response;

import com.jalmedex.uddi.api.data.BusinessService;

/** The answer of a UDDI get_serviceDetail inquiry. */
public class ServiceDetail {

    private final BusinessService[] businessServices;

    public ServiceDetail(BusinessService[] businessServices) {
        this.businessServices = businessServices;
    }

    public BusinessService[] getBusinessServices() {
        return businessServices;
    }
}
