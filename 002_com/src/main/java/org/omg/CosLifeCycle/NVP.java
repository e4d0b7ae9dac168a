package org.omg.CosLifeCycle;

import org.omg.CORBA.Any;

/**
 * The CosLifeCycle NVP struct (IDL:omg.org/CosLifeCycle/NVP:1.0): a name and a value of any
 * type, used in factory criteria.
 */
public final class NVP implements org.omg.CORBA.portable.IDLEntity {

    public String name;
    public Any value;

    public NVP() {
    }

    public NVP(String name, Any value) {
        this.name = name;
        this.value = value;
    }
}
