package com.jalmedex.uddi.api.utils;

import java.util.ArrayList;
import java.util.List;

/** The find qualifiers of a UDDI inquiry (how names are matched). */
public class FindQualifiers {

    public static final String CASE_SENSITIVE_MATCH = "caseSensitiveMatch";

    private final List qualifiers = new ArrayList();

    public void setCaseSensitiveMatch(boolean on) {
        qualifiers.remove(CASE_SENSITIVE_MATCH);
        if (on) {
            qualifiers.add(CASE_SENSITIVE_MATCH);
        }
    }

    /** @return the qualifier names in the order set */
    public String[] getFindQualifiers() {
        return (String[]) qualifiers.toArray(new String[qualifiers.size()]);
    }
}
