/*
 * Streamable wrapper holding a Criteria array for out and inout parameters; its type, reading and
 * writing all delegate to CriteriaHelper, and _read replaces value with a newly read array.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class CriteriaHolder implements Streamable {
    public NVP value[];
    public CriteriaHolder() {
    }
    public CriteriaHolder(NVP[] initial) {
        value = initial;
    }
    public TypeCode _type() {
        return CriteriaHelper.type();
    }
    public void _read(InputStream in) {
        value = CriteriaHelper.read(in);
    }
    public void _write(OutputStream out) {
        CriteriaHelper.write(out,value);
    }
}
