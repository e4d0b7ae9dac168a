/*
 * Extends log4j's pattern parser with a P conversion character that prints the process name
 * carried by a CCLoggingEvent, and leaves every other character to the base parser.
 * finalizeConverter builds a converter from the current formatting info, and that converter reads
 * the name from each event when it is formatted.
 */
package com.jalmedex.logger.impl.log4jext;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

/**
 * PatternParser extended to support CCPatternLayout
 *
 */
public class CCPatternParser extends PatternParser {
    public CCPatternParser(String pattern) {
        super(pattern);
    }

    protected static final char PROCESS_CHAR = 'P';


    public void finalizeConverter(char formatChar) {
        PatternConverter pc = null;
        switch (formatChar) {
            case PROCESS_CHAR:
                pc = new ProcessPatternConverter(formattingInfo);
                // Discards the pattern text buffered for this conversion before the converter is
                // added.
                currentLiteral.setLength(0);
                addConverter(pc);
                break;
            default:
                super.finalizeConverter(formatChar);
        }
    }

    private static abstract class CCPatternConverter extends PatternConverter {
        CCPatternConverter(FormattingInfo formattingInfo) {
            super(formattingInfo);
        }

        public String convert(LoggingEvent event) {
            String result = null;
            CCLoggingEvent appEvent = null;
            // Any other event type yields null, which log4j writes as empty text padded to any
            // minimum width.
            if (event instanceof CCLoggingEvent) {
                appEvent = (CCLoggingEvent) event;
                result = convert(appEvent);
            }
            return result;
        }

        public abstract String convert(CCLoggingEvent event);
    }

    private static class ProcessPatternConverter extends CCPatternConverter {

        ProcessPatternConverter(FormattingInfo formatInfo) {
            super(formatInfo);
        }

        public String convert(CCLoggingEvent event) {
            return event.getProcessName();
        }
    }

}
