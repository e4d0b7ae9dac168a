/*
 * Stand-in for com.ibm.jsse.JSSEProvider, the security provider of IBM's JSSE (not served by any
 * registry). Written from its caller, 001_com's IbmJsseListener. It registers no algorithms:
 * lookups of IBM algorithms ("IbmX509") through the stand-in factories fail as on a JVM without
 * IBM JSSE.
 */
package com.ibm.jsse;

import java.security.Provider;

public class JSSEProvider extends Provider {

    public JSSEProvider() {
        super("IBMJSSE", 1.0, "stand-in for the IBM JSSE provider; provides no algorithms");
    }
}
