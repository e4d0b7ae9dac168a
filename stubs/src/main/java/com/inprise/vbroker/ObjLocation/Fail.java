/*
 * Stand-in for VisiBroker's Location Service client classes (com.inprise.vbroker.ObjLocation),
 * which no registry serves. Written from their caller in 009_visibroker (LocationServiceAdapter):
 * the agent is reached over IIOP like any CORBA object (operation "all_replica_descs").
 */
package com.inprise.vbroker.ObjLocation;

/** Raised by the agent; reason tells why. */
public final class Fail extends org.omg.CORBA.UserException
{
    public static final String ID = "IDL:ObjLocation/Fail:1.0";

    public String reason = "";

    public Fail()
    {
        super(ID);
    }

    public Fail(String reason)
    {
        super(ID + " " + reason);
        this.reason = reason;
    }
}
