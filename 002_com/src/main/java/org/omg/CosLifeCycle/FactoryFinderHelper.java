/*
 * Converts FactoryFinder references to and from Any containers and streams, and narrows generic
 * object references to the FactoryFinder type.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public class FactoryFinderHelper {
    public static void insert(Any any, FactoryFinder s) {
        any.insert_Object(s);
    }
    public static FactoryFinder extract(Any any) {
        return narrow(any.extract_Object());
    }
    /**
     * Unlike the struct helpers, this builds a new interface TypeCode on every call rather than
     * caching one.
     */
    public static TypeCode type() {
        return ORB.init().create_interface_tc(id(), "FactoryFinder");
    }
    public static String id() {
        return "IDL:omg.org/CosLifeCycle/FactoryFinder:1.0";
    }
    public static FactoryFinder read(InputStream in) {
        return narrow(in.read_Object());
    }
    public static void write(OutputStream _out, FactoryFinder s) {
        _out.write_Object(s);
    }
    /**
     * Returns null for null, the same object if it already implements FactoryFinder, or a new stub
     * sharing its delegate when the remote object reports the FactoryFinder repository id;
     * otherwise throws BAD_PARAM.
     */
    public static FactoryFinder narrow(
        org.omg.CORBA.Object obj)
    {
        if (obj == null) 
	    return null;
	try {
            return (FactoryFinder) obj;
        }
	catch (java.lang.ClassCastException c) {
	    if (obj._is_a("IDL:omg.org/CosLifeCycle/FactoryFinder:1.0")) {
                _FactoryFinderStub stub = new _FactoryFinderStub();
		stub._set_delegate(((ObjectImpl)obj)._get_delegate());
		return stub;
            }
	throw new BAD_PARAM("Narrow failed");
        }
    }
}
