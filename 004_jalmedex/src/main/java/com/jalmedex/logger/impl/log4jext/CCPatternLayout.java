/*
 * Makes PatternLayout parse its pattern with CCPatternParser, so layouts accept the extra P
 * conversion for the process name.
 */
package com.jalmedex.logger.impl.log4jext;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

public class CCPatternLayout extends PatternLayout {
    public CCPatternLayout() {
        this("%m%n");
    }

    public CCPatternLayout(String pattern) {
        super(pattern);
    }

    public PatternParser createPatternParser(String pattern) {
        CCPatternParser result = null;

        // A null pattern falls back to "%m%n", the same default the no-argument constructor uses.
        if (pattern == null) {
            result = new CCPatternParser("%m%n");
        } else {
            result = new CCPatternParser(pattern);
        }
        return result;
    }
}
