/*
 * Converts between Duration objects and ISO 8601-style duration strings such as "-P1Y2MT3H4.5S".
 * asString checks the object's type and passes it to format, which writes only the non-zero
 * fields. fromString hands text back unchanged when String is requested and otherwise calls parse.
 * parse reads the characters once, collecting digits in a buffer and storing them when a
 * designator letter arrives, while checkState makes designators appear in increasing order, with
 * H, M and S only after T. Bad input becomes a TypesException carrying the text and, where known,
 * the failing position.
 */
package com.jalmedex.serialization.types.builtin;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.impl.SimpleJavaTypeImpl;
import com.jalmedex.xml.schema.types.Duration;

/**
 * A java-type for schema durations represented by a class, typically 
 * but not necessarily {@link com.jalmedex.xml.schema.types.Duration}.
 */
public class DurationJavaType extends SimpleJavaTypeImpl {
    
    public DurationJavaType() {
        super(null, Duration.class);
    }
    
    public String asString(Object obj) throws TypesException {
        if (obj == null) {
            return null;
        }
        else if (obj instanceof Duration) {
            return format((Duration)obj);
        }
        else {
            // The message arguments are the offending class name, the schema type name and the
            // expected class name.
            throw new TypesException(
                        new ResourceKey("serialization.types.schema.type"),
                        new Object[] {
                            obj.getClass().getName(), 
                            "duration",
                            Duration.class.getName()
                        });
        }
    }

    public Object fromString(String s, Class asClass) throws TypesException {
        // When asClass is String the text is returned without validation; a null string gives null
        // whatever asClass is.
        return (s == null) 
                ? null 
                : (asClass == String.class) ? s : parse(s);
    }
    
    // ------------------------------------------------------------
    
    public String format(Duration dur) {
        StringBuffer buf = new StringBuffer(30);
        
        // A zero duration has no non-zero field to print, and a bare "P" would be rejected by
        // parse, so a fixed "P0D" is written instead.
        if (dur.isZero()) {
            return "P0D";
        }
        
        // Only fields greater than zero are written below, so the sign comes from isNegative
        // alone.
        if (dur.isNegative()) {
            buf.append('-');   
        }

        buf.append('P');

        if (!dur.isDateZero()) {
            if (dur.getYear() > 0) {
                buf.append(dur.getYear()).append('Y');
            }

            if (dur.getMonth() > 0) {
                buf.append(dur.getMonth()).append('M');
            }

            if (dur.getDay() > 0) {
                buf.append(dur.getDay()).append('D');
            }
        }
        
        // T is written only when a time field will follow, because parse rejects a string that
        // ends right after T.
        if (!dur.isTimeZero()) {
            buf.append('T');

            if (dur.getHour() > 0) {
                buf.append(dur.getHour()).append('H');
            }

            if (dur.getMinute() > 0) {
                buf.append(dur.getMinute()).append('M');
            }

            if (dur.getSecond() > 0) {
                buf.append(dur.getSecond()).append('S');
            }
        }

        return buf.toString();
    }
    
    public Duration parse(String s) throws TypesException {
        Duration dur = new Duration();
        
        try { 
            int pos = 0;
            int len = s.length();

            // On an empty string this charAt throws an index exception, which the generic catch
            // below reports without a position.
            if (s.charAt(pos) == '-') {
                dur.setNegative(true);
                pos++;
            }

            // pos is left on the P, so the pre-increment in the loop starts at the character after
            // it.
            if (pos >= len || s.charAt(pos) != 'P') {
                errorInvalid(s, pos);
            }

            StringBuffer buf = new StringBuffer(10);
            // state holds the last designator accepted, ordered as the STATE_ constants at the end
            // of the class.
            int state = STATE_START;
            
            char ch;
            while (++pos < len) {
                ch = s.charAt(pos);
                switch (ch) {
                    case 'Y':
                        state = checkState(state, STATE_YEAR, s, pos);
                        dur.setYear(parseInt(buf, s, pos));
                        break;

                    case 'M':
                        // M means months before T and minutes after it.
                        if (state >= STATE_T) {
                            state = checkState(state, STATE_MINUTE, s, pos);
                            dur.setMinute(parseInt(buf, s, pos)); 
                        }
                        else {
                            state = checkState(state, STATE_MONTH, s, pos);
                            dur.setMonth(parseInt(buf, s, pos)); 
                        }
                        break;

                    case 'D':
                        state = checkState(state, STATE_DAY, s, pos);
                        dur.setDay(parseInt(buf, s, pos)); 
                        break;

                    case 'T':
                        state = checkState(state, STATE_T, s, pos);
                        break;

                    case 'H':
                        state = checkState(state, STATE_HOUR, s, pos);
                        dur.setHour(parseInt(buf, s, pos)); 
                        break;

                    case 'S':
                        state = checkState(state, STATE_SECOND, s, pos);
                        dur.setSecond(parseDouble(buf, s, pos));
                        break;

                    default:
                        // Dots are collected for every field, but parseInt rejects them, so
                        // "P2.5D" fails at the D while "PT2.5S" gives 2.5 seconds.
                        if (((ch >= '0') && (ch <= '9')) || (ch == '.')) {
                            buf.append(ch);
                        }
                        else {
                            errorInvalid(s, pos);
                        }
                        break;
                }
            }

            // This rejects "P", "P1YT" and trailing digits with no designator such as "P1Y2"; here
            // pos equals the string length.
            if (state == STATE_T || state == STATE_START || buf.length() > 0) {
                errorInvalid(s, pos);
            }
        }
        catch (TypesException tex) {
            // Rethrown as is so the position-specific message is not replaced by the generic one
            // below.
            throw tex;
        }
        catch (Exception ex) {
            throw new TypesException(
                        new ResourceKey("serialization.types.duration.invalid"),
                        new Object[] { s });
        }
        
        return dur;
    }

    // ------------------------------------------------------------

    private double parseDouble(StringBuffer buf, String s, int pos)
            throws TypesException {
        if (buf.length() == 0) {
            errorInvalid(s, pos); 
        }
        
        double d;
        try {
            d = Double.parseDouble(buf.toString());
        }
        catch (Exception ex) {
            errorInvalid(s, pos); // throws
            return 0; // never reached
        }
        
        buf.delete(0, buf.length());
        return d;
    }

    private int parseInt(StringBuffer buf, String s, int pos) 
            throws TypesException {
        if (buf.length() == 0) {
            errorInvalid(s, pos);
        }
        
        int i;
        try {
            // Values beyond the int range fail here too and are reported at the designator's
            // position.
            i = Integer.parseInt(buf.toString());
        }
        catch (Exception ex) {
            errorInvalid(s, pos); // throws
            // Required so that i is definitely assigned, since the compiler cannot see that
            // errorInvalid always throws.
            return 0; // never reached
        }
        
        buf.delete(0, buf.length());
        return i;
    }
    
    private int checkState(int oldState, int newState, String s, int pos) 
            throws TypesException {
        // States must strictly increase, so a repeated designator such as "P1Y2Y" or one out of
        // order such as "P1D2Y" fails.
        if (oldState >= newState) {
            errorInvalid(s, pos);
        }
        
        // A time designator with no earlier T fails: for "P1H", oldState 0 and newState 5 straddle
        // STATE_T.
        if (oldState < STATE_T && newState > STATE_T) {
            errorInvalid(s, pos);
        }

        return newState;
    }
    
    private void errorInvalid(String s, int pos) throws TypesException {
        throw new TypesException(
                        new ResourceKey("serialization.types.duration.invalid.pos"),
                        new Object[] { s, new Integer(pos) });
    }
    
    /**
     * The numeric order of these constants is the required order of designators, with T between
     * the date and time parts.
     */
    private static final int STATE_START  = 0;
    private static final int STATE_YEAR   = 1;
    private static final int STATE_MONTH  = 2;
    private static final int STATE_DAY    = 3;
    private static final int STATE_T      = 4;
    private static final int STATE_HOUR   = 5;
    private static final int STATE_MINUTE = 6;
    private static final int STATE_SECOND = 7;
    
}
