/*
 * Stand-in for VisiBroker's Location Service client classes (com.inprise.vbroker.ObjLocation),
 * which no registry serves. Written from their caller in 009_visibroker (LocationServiceAdapter):
 * the agent is reached over IIOP like any CORBA object (operation "all_replica_descs").
 */
package com.inprise.vbroker.ObjLocation;

/** The location agent. */
public interface Agent extends org.omg.CORBA.Object
{
    /** The replicas registered for a repository id and instance name. */
    Desc[] all_replica_descs(String repository_id, String instance_name) throws Fail;
}
