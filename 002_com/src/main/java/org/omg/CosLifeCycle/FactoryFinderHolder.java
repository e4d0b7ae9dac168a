/*
 * Streamable wrapper carrying a FactoryFinder reference as an out or inout parameter; type, read
 * and write delegate to FactoryFinderHelper, so reading goes through narrow and can fail with
 * BAD_PARAM.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public class FactoryFinderHolder implements Streamable {
    public FactoryFinder value;

    public FactoryFinderHolder() {
    }

    public FactoryFinderHolder(FactoryFinder initial) {
        value = initial;
    }

    public TypeCode _type() {
        return FactoryFinderHelper.type();
    }

    public void _read(InputStream in) {
        value = FactoryFinderHelper.read(in);
    }

    public void _write(OutputStream _out) {
        FactoryFinderHelper.write(_out, value);
    }
}
