/*
 * Marshals a Criteria value, an array of NVP name/value records, to and from CORBA streams and Any
 * containers. A single TypeCode is built when the class loads and returned by type(); insert tags
 * an Any with it before writing. On the wire the array is a 32-bit length followed by each
 * element, whose encoding is delegated to NameValuePairHelper.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosNaming.IstringHelper;

public class CriteriaHelper {
    /**
     * The TypeCode nests Criteria as an alias of an unbounded sequence (bound 0) of the
     * NameValuePair alias of the NVP struct, whose fields are an Istring name and an any value.
     */
    private static TypeCode _type =
     // Set default value for the type
        ORB.init().create_alias_tc
            (id(),
             "Criteria",
             ORB.init().create_sequence_tc
                (0,
                 ORB.init().create_alias_tc
                    (NameValuePairHelper.id(),
                     "NameValuePair",
                     ORB.init().create_struct_tc
                        (NVPHelper.id(),
                         "NVP",
                         new StructMember[]{                            
                            new StructMember
                                ("name",
                                 ORB.init().create_alias_tc
                                    (IstringHelper.id(),
                                     "Istring",
                                     ORB.init().create_string_tc(0)),
                                 null),
                            new StructMember
                                ("value",
                                 ORB.init().get_primitive_tc(TCKind.from_int(
                                    TCKind._tk_any)),
                                 null)})))
                        );
    public static void insert(Any any, NVP[] s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }




    public static NVP[] extract(Any any) {
        return read(any.create_input_stream());
    }
    public static TypeCode type() {
        return _type;
    }
    public static String id() {
        return "IDL:omg.org/CosLifeCycle/Criteria:1.0";
    }


    
    
    /**
     * Reads the length first and sizes the array from it, so a length of 2 yields two NVP reads; a
     * negative length raises NegativeArraySizeException.
     */
    public static NVP[] read(InputStream _in) {
        NVP[] _result;
        int _l0 = _in.read_long();
	_result = new NVP[_l0];
	for (int _o0 = 0; _o0 < _result.length; ++_o0) {
	    _result[_o0] = NameValuePairHelper.read(_in);
	}
	return _result;
    }


    public static void write(OutputStream _out, NVP[] _s) {
        _out.write_long(_s.length);
	for (int _i0 = 0; _i0 < _s.length; ++_i0) {
	    NameValuePairHelper.write(_out, _s[_i0]);
	}
    }
}
