/*
 * Marshals a CosLifeCycle Key by handing the work to the CosNaming Name helper, so a Key has the
 * same wire form as a NameComponent sequence. Only its type code differs: an alias that carries
 * the Key repository id.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NameHelper;

/**
 * Helper of the CosLifeCycle Key type (IDL:omg.org/CosLifeCycle/Key:1.0), an alias of
 * CosNaming::Name: marshalled as the name it aliases.
 */
public class KeyHelper {

    private static TypeCode _type;

    /**
     * Built on the first call and cached after that; synchronized so concurrent first calls create
     * only one alias type code from the singleton ORB.
     */
    public static synchronized TypeCode type() {
        if (_type == null) {
            _type = ORB.init().create_alias_tc(id(), "Key", NameHelper.type());
        }
        return _type;
    }

    public static String id() {
        return "IDL:omg.org/CosLifeCycle/Key:1.0";
    }

    public static void insert(Any any, NameComponent[] key) {
        any.type(type());
        write(any.create_output_stream(), key);
    }

    public static NameComponent[] extract(Any any) {
        return read(any.create_input_stream());
    }

    /**
     * Reads the same wire form that NameHelper reads for a CosNaming Name.
     */
    public static NameComponent[] read(InputStream in) {
        return NameHelper.read(in);
    }

    public static void write(OutputStream out, NameComponent[] key) {
        NameHelper.write(out, key);
    }
}
