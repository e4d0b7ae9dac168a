/*
 * Contract for classes that build one ApplicationDescriptor on request.
 */
package com.jalmedex.capeconnect.tools;

import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;

public interface ApplicationDescriptorFactory 
{
    public ApplicationDescriptor create();
}
