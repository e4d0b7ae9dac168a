/*
 * Shared string keys named for the BPEL location and the BPEL process.
 */
package com.jalmedex.capeconnect.bpel;

public interface BpelConstants
{
    public static final String BPEL_LOCATION = "bpel.location";
    public static final String BPEL_PROCESS = "bpel.process";
}
