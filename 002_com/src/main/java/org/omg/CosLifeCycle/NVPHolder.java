/*
 * Streamable wrapper carrying one NVP for out or inout parameters; _type, _read and _write
 * delegate to NVPHelper, and _read replaces value with a newly built NVP.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NVPHolder implements Streamable {
    public NVP value;

    public NVPHolder() {
    }

    public NVPHolder(NVP initial) {
        value = initial;
    }

    public TypeCode _type() {
        return NVPHelper.type();
    }

    public void _read(InputStream _in) {
        value = NVPHelper.read(_in);
    }

    public void _write(OutputStream _out) {
        NVPHelper.write(_out, value);
    }
}
