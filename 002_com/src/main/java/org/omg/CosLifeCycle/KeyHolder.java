/*
 * Streamable wrapper carrying a Key, an array of naming NameComponent entries, as an out or inout
 * parameter; _type, _read and _write delegate to KeyHelper, with _read replacing value.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;
import org.omg.CosNaming.NameComponent;

public final class KeyHolder implements Streamable {
    public NameComponent value[];

    public KeyHolder() {
    }

    public KeyHolder(NameComponent[] initial) {
        value = initial;
    }

    public TypeCode _type() {
        return KeyHelper.type();
    }

    public void _read(InputStream in) {
        value = KeyHelper.read(in);
    }

    public void _write(OutputStream out) {
        KeyHelper.write(out, value);
    }
}
