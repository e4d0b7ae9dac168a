/*
 * Marshals an array of generic CORBA object references, named Factories, to and from streams and
 * Any containers, using a TypeCode built once at class load. The encoding is a 32-bit count
 * followed by each reference.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class FactoriesHelper {
    /**
     * Alias of an unbounded sequence whose element type is the base CORBA Object interface, so any
     * kind of reference fits.
     */
    private static TypeCode _type =
     // Set default value for the type 
	     ORB.init().create_alias_tc
            (id(),
             "Factories",
             ORB.init().create_sequence_tc
                (0,
                 ORB.init().create_interface_tc(
                    "IDL:omg.org/CORBA/Object:1.0",
                    "Object")));
    public static void insert(Any any, org.omg.CORBA.Object[] s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }




    public static org.omg.CORBA.Object[] extract(Any any) {
        return read(any.create_input_stream());
    }
    public static TypeCode type() {
        return _type;
    }
    public static String id() {
        return "IDL:omg.org/CosLifeCycle/Factories:1.0";
    }


    
    
    /**
     * Each element is decoded with read_Object, so the array holds the references in wire order.
     */
    public static org.omg.CORBA.Object[] read(InputStream _in) {
        org.omg.CORBA.Object[] _result;
        int _l0 = _in.read_long();
	_result = new org.omg.CORBA.Object[_l0];
	for (int _o0 = 0; _o0 < _result.length; ++_o0) {
	    _result[_o0] = _in.read_Object();
	}
	return _result;
    }


    public static void write(OutputStream _out, org.omg.CORBA.Object[] _s) {
        _out.write_long(_s.length);
	for (int _i0 = 0; _i0 < _s.length; ++_i0) {
	    _out.write_Object(_s[_i0]);
	}
    }


}
