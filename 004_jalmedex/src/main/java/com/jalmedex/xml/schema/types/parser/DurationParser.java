/*
 * Turns a duration string such as "-P1Y2MT3M4.5S" into a Duration. The parse method walks the
 * string once and collects digits and dots into a buffer. Each designator letter goes first
 * through checkState, which enforces the order of components, and then through parseInt or
 * parseDouble, which convert the buffer, empty it and hand the value to the matching setter.
 * Failures surface as ParseException.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.Duration;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;

/**
 * A parser for duration values.
 */
public class DurationParser implements SimpleTypeParser {
	private static final I18NHelper resources = I18NHelper.getInstance(DurationParser.class);
	
	// States
	private static final int STATE_START = 0;
	/**
	 * State values rise in the order components must appear, and checkState relies on comparing
	 * them numerically.
	 */
	private static final int STATE_YEAR = 1;
	private static final int STATE_MONTH = 2;
	private static final int STATE_DAY = 3;
	private static final int STATE_T = 4;
	private static final int STATE_HOUR = 5;
	private static final int STATE_MINUTE = 6;
	private static final int STATE_SECOND = 7;
	
	/**
	 * Creates a duration from the given string.
	 */
	public Object parse(String str) throws ParseException {
		Duration d = new Duration();
		try {
			int pos = 0;
			int len = str.length();
			// Check for starting '-'
			if (str.charAt(pos) == '-') {
				d.setNegative(true);
				pos++;
			}
			// Check for 'P'
			if (pos >= len || str.charAt(pos) != 'P') errorInvalid(str, pos);
			
			// Value buffer
			StringBuffer value = new StringBuffer(10);
			
			// Start parsing
			int state = STATE_START;
			// The pre-increment skips the 'P' found just above.
			for (pos++; pos < len; pos++) {
				char ch = str.charAt(pos);
				switch (ch) {
				case '.':
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					value.append(ch);
					break;
				
				case 'Y':
					state = checkState(state, STATE_YEAR, str, pos);
					d.setYear(parseInt(value, str, pos));
					break;
					
				case 'M':
					// Once 'T' has been seen, 'M' means minutes, so "P1M" sets the month while
					// "PT1M" sets the minute.
					if (state >= STATE_T) {
						state = checkState(state, STATE_MINUTE, str, pos);
						d.setMinute(parseInt(value, str, pos));
					} else {
						state = checkState(state, STATE_MONTH, str, pos);
						d.setMonth(parseInt(value, str, pos));
					}
					break;
					
				case 'D':
					state = checkState(state, STATE_DAY, str, pos);
					d.setDay(parseInt(value, str, pos));
					break;
					
				case 'T':
					state = checkState(state, STATE_T, str, pos);
					break;
					
				case 'H':
					state = checkState(state, STATE_HOUR, str, pos);
					d.setHour(parseInt(value, str, pos));
					break;
					
				case 'S':
					state = checkState(state, STATE_SECOND, str, pos);
					d.setSecond(parseDouble(value, str, pos));
					break;
					
					default:
						errorInvalid(str, pos);
				}
			}
			// A 'T' must be followed by at least one time component
			if (state == STATE_T || state == STATE_START || value.length() > 0) errorInvalid(str, pos);
			
			return d;
		} catch (ParseException e) {
			// This rethrow keeps the position of the failing character. The catch below reports
			// offset 0 for anything else, such as an empty string failing at charAt(0).
			throw e;
		} catch (Exception e) {
			throw new ParseException(resources.msg("xml.schema.types.dur.invalid", str), 0);
		}
	}
	
	private double parseDouble(StringBuffer value, String str, int pos) throws ParseException {
		if (value.length() == 0) errorInvalid(str, pos);
		double d = 0;
		try {
			d = Double.parseDouble(value.toString());
		} catch (Exception e) {
			errorInvalid(str, pos);
		}
		// Clearing the buffer lets the next component start from empty digits.
		value.delete(0, value.length());
		return d;
	}

	private int parseInt(StringBuffer value, String str, int pos) throws ParseException {
		if (value.length() == 0) errorInvalid(str, pos);
		int i = 0;
		try {
			i = Integer.parseInt(value.toString());
		} catch (Exception e) {
			errorInvalid(str, pos);
		}
		// An int overflow, or a dot as in "1.5Y", fails Integer.parseInt and is reported at the
		// designator's position.
		value.delete(0, value.length());
		return i;
	}

	private int checkState(int currentState, int expectingState, String str, int pos) throws ParseException {
		// This rejects repeated or backwards components: in "P1D2Y", 'Y' expects 1 while the
		// current state is already 3.
		if (currentState >= expectingState) errorInvalid(str, pos);
		// Time components can't appear before the 'T'
		if (currentState < STATE_T && expectingState > STATE_T) errorInvalid(str, pos);
		return expectingState;
	}
	
	/**
	 * Always throws, so callers never continue past invalid input.
	 */
	private void errorInvalid(String str, int pos) throws ParseException {
		throw new ParseException(resources.msg("xml.schema.types.dur.invalid", str), pos);
	}
}
