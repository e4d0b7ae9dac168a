package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.message.CCMessageProcessor;
import com.jalmedex.capeconnect.module.Module;

/**
 * This interface describes the functionality 
 * of the Web Services Container,
 * that manages the WSServer's WS Applications.
 *
 * @see ApplicationContext
 */
public interface IWSContainer extends Module,
										CCMessageProcessor,
										ResourceLocationProvider,
										IApplicationsContainer {
   
    /**
     * Inform this Module that the Target Provider may have changed.
     *
     */
    public void targetProviderChanged(String providerId) throws WSContainerException;                                    
	


}
