package org.omg.CosLifeCycle;

/**
 * The CosLifeCycle FactoryFinder interface (IDL:omg.org/CosLifeCycle/FactoryFinder:1.0): finds
 * object factories by key.
 */
public interface FactoryFinder extends FactoryFinderOperations, org.omg.CORBA.Object,
    org.omg.CORBA.portable.IDLEntity {
}
