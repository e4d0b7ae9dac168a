/*
 * Streamable wrapper for a Factories array used as an out or inout parameter; _type, _read and
 * _write delegate to FactoriesHelper, and _read overwrites value with the decoded array.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class FactoriesHolder implements Streamable {
    public org.omg.CORBA.Object value[];
    public FactoriesHolder() {
    }
    public FactoriesHolder(org.omg.CORBA.Object[] initial) {
        value = initial;
    }
    public TypeCode _type() {
        return FactoriesHelper.type();
    }
    public void _read(InputStream in) {
        value = FactoriesHelper.read(in);
    }
    public void _write(OutputStream out) {
        FactoriesHelper.write(out,value);
    }
}
