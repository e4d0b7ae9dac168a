package com.jalmedex.capeconnect.api.corba.naming;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;

/**
 * Like ICORBANamingProvider, but lookup yields stringified references rather than CORBA objects,
 * possibly several for one name.
 */
public interface IVisiBrokerAdapter {
    /**
     * Perform helpful initialisation
     * @param server the server details stored in the provisioning metadata
     * @exception CCException 
     */
    public void init(ServerDetails server) throws CCException;
    
    /**
     * Resolves a name within a server's namespace to a stringified reference
     * @param definitionName the fully qualified name of the stub (e.g. orb.test.UserAccountBeanHome)
     * @param interfaceDetails the interface details stored in the provisioning metadata
     * @return a stringified reference
     * @exception CCException 
     */
    public String[] lookup(String definitionName, InterfaceDetails interfaceDetails) throws CCException;
}
