/*
 * Stand-in for VisiBroker's Location Service client classes (com.inprise.vbroker.ObjLocation),
 * which no registry serves. Written from their caller in 009_visibroker (LocationServiceAdapter):
 * the agent is reached over IIOP like any CORBA object (operation "all_replica_descs").
 */
package com.inprise.vbroker.ObjLocation;

/** One registered replica: its instance name and object reference. */
public final class Desc implements org.omg.CORBA.portable.IDLEntity
{
    public String instance_name = "";
    public org.omg.CORBA.Object ref;

    public Desc()
    {
    }

    public Desc(String instance_name, org.omg.CORBA.Object ref)
    {
        this.instance_name = instance_name;
        this.ref = ref;
    }

    static Desc read(org.omg.CORBA.portable.InputStream in)
    {
        Desc d = new Desc();
        d.instance_name = in.read_string();
        d.ref = in.read_Object();
        return d;
    }
}
