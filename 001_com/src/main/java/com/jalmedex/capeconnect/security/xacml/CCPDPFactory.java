package com.jalmedex.capeconnect.security.xacml;

import com.jalmedex.utils.I18NHelper;

import java.util.Hashtable;
import java.util.Map;

import javax.xml.rpc.JAXRPCException;

/**
 * The CCPolicyDecisionPointFactory object
 *
 */
public class CCPDPFactory {
    private static final I18NHelper resources = I18NHelper.getInstance(CCPDP.class);

    /**
     * Holds one CCPDP, each with its own scanner, per directory string. Keys are compared exactly,
     * so "/p" and "/p/" give two instances.
     */
    private static Map pdpMap = new Hashtable();

    public static synchronized CCPDP createCCPDP(String policiesDir) throws JAXRPCException {
        // Null is rejected up front, since Hashtable cannot take a null key.
        if (policiesDir == null) {
            throw new JAXRPCException(new XACMLException(resources.msg("policy.dir.not.null")));
        }
        CCPDP pdp = null;

        // look up the pdp form the pdpFactory as we dont to create a new one
        // each time just incase we can use the same one.
        pdp = (CCPDP)pdpMap.get(policiesDir);
        if (pdp != null) {
            return pdp;
        }
        pdp = new CCPDP(policiesDir);

        // store the pdp in the static pdpMap so we can reuse at a later stage.
        pdpMap.put(policiesDir, pdp);

        return pdp;
    }
}
