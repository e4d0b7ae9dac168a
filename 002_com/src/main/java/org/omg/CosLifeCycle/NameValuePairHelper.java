/*
 * Handles NameValuePair, a named alias of the NVP struct, for streams and Any containers. Its
 * TypeCode carries the alias repository id wrapped around the full NVP struct description. Reading
 * and writing delegate straight to NVPHelper, since an alias adds nothing to the wire encoding.
 * Using this helper rather than NVPHelper only changes the TypeCode an Any is tagged with.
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

public class NameValuePairHelper {
    private static TypeCode _type =
     // Set default value for the type 
        ORB.init().create_alias_tc(
            id(),
            "NameValuePair",
            ORB.init().create_struct_tc(
                NVPHelper.id(),
                "NVP",
                new StructMember[]{
                        new StructMember(
                                "name",
                                ORB.init().create_alias_tc(IstringHelper.id(), "Istring", ORB.init().create_string_tc(0)),
                                null),
                        new StructMember(
                                "value",
                                ORB.init().get_primitive_tc(TCKind.from_int(TCKind._tk_any)),
                                null)}));

	/**
	 * Sets the alias TypeCode, so an Any filled here reports NameValuePair rather than NVP.
	 */
	public static void insert(Any any, NVP s) {
		any.type(type());
		write(any.create_output_stream(),s);
	}

	public static NVP extract(Any any) {
		return read(any.create_input_stream());
	}

	public static TypeCode type() {
		return _type;
	}

	public static String id() {
		return "IDL:omg.org/CosLifeCycle/NameValuePair:1.0";
	}

	public static NVP read(InputStream _in) {
	return NVPHelper.read(_in);
	}

	public static void write(OutputStream _out,NVP _s) {
	NVPHelper.write(_out,_s);
	}


}
