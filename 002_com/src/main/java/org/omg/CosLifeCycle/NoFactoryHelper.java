/*
 * Marshals the NoFactory exception to and from streams and Any containers. The encoded form is the
 * exception's repository id string followed by its search key, which KeyHelper encodes. read
 * checks the id before decoding the key, so it expects a stream positioned at the start of the
 * exception, such as the one the stub gets from an ApplicationException. The TypeCode is built
 * once when the class loads.
 */
package org.omg.CosLifeCycle;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosNaming.IstringHelper;
import org.omg.CosNaming.NameComponentHelper;
import org.omg.CosNaming.NameHelper;

public class NoFactoryHelper {
    /**
     * Describes a struct with one member, search_key, typed as the Key alias of the naming Name
     * alias of an unbounded sequence of NameComponent structs with Istring id and kind fields.
     */
    private static TypeCode _type =
     // Set default value for the type 
        ORB.init().create_struct_tc(
            id(),
            "NoFactory",
            new StructMember[]{
                new StructMember(
		    "search_key",
                    ORB.init().create_alias_tc(
                        KeyHelper.id(),
                        "Key",
                        ORB.init().create_alias_tc(
                            NameHelper.id(),
                            "Name",
                            ORB.init().create_sequence_tc(
                                0,
                                ORB.init().create_struct_tc(
                                    NameComponentHelper.id(),
                                    "NameComponent",
                                    new StructMember[]{
                                        new StructMember(
                                            "id",
                                            ORB.init().create_alias_tc(IstringHelper.id(), "Istring", ORB.init().create_string_tc(0)),
                                            null
                                            ),
                                        new StructMember(
                                            "kind",
                                            ORB.init().create_alias_tc(IstringHelper.id(), "Istring", ORB.init().create_string_tc(0)),
                                            null
                                            )
                                        }
                                    )
                                )
                            )
                        ),
                    null)});
    public static void insert(Any any, NoFactory s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }
    public static NoFactory extract(Any any) {
        return read(any.create_input_stream());
    }
    public static TypeCode type() {
        return _type;
    }
    public static String id() {
        return "IDL:omg.org/CosLifeCycle/NoFactory:1.0";
    }
    public static NoFactory read(InputStream in) {
        NoFactory result = new NoFactory();
        // A different id means the stream holds another exception or is misaligned, so decoding
        // stops with MARSHAL instead of misreading the key.
        if (!in.read_string().equals(id()))
	    throw new MARSHAL("wrong id");
        result.search_key = KeyHelper.read(in);
        return result;
    }
    public static void write(OutputStream out, NoFactory s) {
        // The id is written first so that read's check can match it.
        out.write_string(id());
        KeyHelper.write(out, s.search_key);
    }
}
