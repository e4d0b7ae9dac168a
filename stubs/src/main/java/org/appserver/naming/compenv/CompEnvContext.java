/*
 * Stand-in for org.appserver.naming.compenv.CompEnvContext of the EJB application server the older generation ran in (not served by any
 * registry). A plain stand-in that lets 002_com's orcas code run: called members only.
 */
package org.appserver.naming.compenv;

/** The component environment naming context ("java:comp/env"). */
public class CompEnvContext {

    private static final String[] EJB_PREFIXES = {"java:comp/env/ejb/", "ejb/"};

    /** @return whether the name refers to an EJB home ("java:comp/env/ejb/X" or "ejb/X") */
    public static boolean isEjbHomeRpcName(String name) {
        for (int i = 0; i < EJB_PREFIXES.length; i++) {
            if (name.startsWith(EJB_PREFIXES[i]) && name.length() > EJB_PREFIXES[i].length()) {
                return true;
            }
        }
        return false;
    }

    /** @return the EJB name of an EJB home name ("java:comp/env/ejb/X" gives "X") */
    public static String convertToEjbName(String name) {
        for (int i = 0; i < EJB_PREFIXES.length; i++) {
            if (name.startsWith(EJB_PREFIXES[i])) {
                return name.substring(EJB_PREFIXES[i].length());
            }
        }
        return name;
    }
}
