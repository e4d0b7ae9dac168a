package com.jalmedex.capeconnect.api.corba.naming;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;

public interface ICORBANamingProvider {
    /**
     * Prepares the provider for one server's namespace; lookup then resolves names in it and may
     * return several objects for one name.
     */
    public void init(ServerDetails server) throws CCException;
    
    /**
     * Resolves a name within a server's namespace to an org.omg.CORBA.Object
     * @param interfaceName the fully qualified name of the stub (e.g. orb.test.UserAccountBeanHome)
     * @param interfaceDetails the interface details stored in the provisioning metadata
     * @param lookupInitialValueOnly whether only an initial binding is required
     * @return an array of org.omg.CORBA.Object
     * @exception CCException 
     */
    public org.omg.CORBA.Object[] lookup(String interfaceName,
                                         InterfaceDetails interfaceDetails,
                                         boolean lookupInitialValueOnly) throws CCException;
}
