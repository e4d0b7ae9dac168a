/*
 * Stand-in for VisiBroker's Location Service client classes (com.inprise.vbroker.ObjLocation),
 * which no registry serves. Written from their caller in 009_visibroker (LocationServiceAdapter):
 * the agent is reached over IIOP like any CORBA object (operation "all_replica_descs").
 */
package com.inprise.vbroker.ObjLocation;

public final class AgentHelper
{
    public static final String ID = "IDL:ObjLocation/Agent:1.0";

    private AgentHelper()
    {
    }

    /** Wraps the reference in a client stub; a null reference stays null. */
    public static Agent narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        if (obj instanceof Agent)
            return (Agent) obj;
        if (!obj._is_a(ID))
            throw new org.omg.CORBA.BAD_PARAM("not a location agent");
        Stub stub = new Stub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }

    static final class Stub extends org.omg.CORBA.portable.ObjectImpl implements Agent
    {
        public String[] _ids()
        {
            return new String[] { ID };
        }

        public Desc[] all_replica_descs(String repository_id, String instance_name) throws Fail
        {
            while (true) {
                org.omg.CORBA.portable.InputStream in = null;
                try {
                    org.omg.CORBA.portable.OutputStream out = _request("all_replica_descs", true);
                    out.write_string(repository_id);
                    out.write_string(instance_name);
                    in = _invoke(out);
                    Desc[] result = new Desc[in.read_ulong()];
                    for (int i = 0; i < result.length; i++)
                        result[i] = Desc.read(in);
                    return result;
                } catch (org.omg.CORBA.portable.RemarshalException e) {
                    // the ORB asks for the request to be sent again
                } catch (org.omg.CORBA.portable.ApplicationException e) {
                    org.omg.CORBA.portable.InputStream ein = e.getInputStream();
                    String id = ein.read_string();
                    if (Fail.ID.equals(id))
                        throw new Fail(ein.read_string());
                    throw new org.omg.CORBA.UNKNOWN("unexpected user exception " + id);
                } finally {
                    if (in != null)
                        _releaseReply(in);
                }
            }
        }
    }
}
