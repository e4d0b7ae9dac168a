/*
 * Marshals the NVP struct, a name paired with an any value, to and from streams and Any
 * containers. Fields are encoded in declaration order, name as an Istring and then value as an
 * any, and read must follow the same order as write.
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

public class NVPHelper {
    /**
     * Built once when the class loads; the name field is an alias of an unbounded string (bound
     * 0).
     */
    private static TypeCode _type =
            // Set default value for the type
            ORB.init().create_struct_tc(
                    id(),
                    "NVP",
                    new StructMember[]{

                            new StructMember(
                                    "name",
                                    ORB.init().create_alias_tc(IstringHelper.id(), "Istring", ORB.init().create_string_tc(0)),
                                    null),
                            new StructMember(
                                    "value",
                                    ORB.init().get_primitive_tc(TCKind.from_int(TCKind._tk_any)),
                                    null)});

    public static void insert(Any any, NVP s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    public static NVP extract(Any any) {
        return read(any.create_input_stream());
    }

    public static TypeCode type() {
        return _type;
    }

    public static String id() {
        return "IDL:omg.org/CosLifeCycle/NVP:1.0";
    }

    /**
     * Always allocates a fresh NVP and fills both fields from the stream.
     */
    public static NVP read(InputStream in) {
        NVP result = new NVP();
        result.name = org.omg.CosNaming.IstringHelper.read(in);
        result.value = in.read_any();
        return result;
    }

    /**
     * No header or length is written for the struct itself, only its two fields back to back.
     */
    public static void write(OutputStream out, NVP s) {
        org.omg.CosNaming.IstringHelper.write(out, s.name);
        out.write_any(s.value);
    }
}
