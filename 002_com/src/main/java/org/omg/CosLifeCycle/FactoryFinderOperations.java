package org.omg.CosLifeCycle;

import org.omg.CosNaming.NameComponent;

/**
 * Operations of the CosLifeCycle FactoryFinder interface (IDL:omg.org/CosLifeCycle/FactoryFinder:1.0).
 */
public interface FactoryFinderOperations {

    /**
     * @param factory_key the key naming the factories wanted
     * @return the factories the key finds
     * @throws NoFactory when the key finds none
     */
    org.omg.CORBA.Object[] find_factories(NameComponent[] factory_key) throws NoFactory;
}
