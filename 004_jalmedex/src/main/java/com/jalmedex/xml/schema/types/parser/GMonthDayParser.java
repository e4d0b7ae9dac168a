/*
 * Parses a gMonthDay string of the form --MM-DD, optionally followed by a time zone, into a
 * GMonthDay after checking month 1..12 and day 1..31.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.GMonthDay;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * A parser for gMonthDay values.
 */
public class GMonthDayParser implements SimpleTypeParser {
	private static final I18NHelper resources = I18NHelper.getInstance(DurationParser.class);

	/**
	 * Creates a gMonthDay from the given string.
	 */
	public Object parse (String str) throws ParseException {
		if (str == null)
			return null;
		try {
			int length = str.length();
			// Check format of string
			if (length < 7 || str.charAt(0) != '-' || str.charAt(1) != '-' || str.charAt(4) != '-') {
				throw new ParseException(resources.msg("xml.schema.types.gmonthday.invalid", str), 0);
			}
			// For --12-25+01:00 the month comes from positions 2-3 and the day from 5-6, giving 12
			// and 25, and the zone text +01:00 follows.
			int month = Integer.parseInt(str.substring(2, 4));
			int day = Integer.parseInt(str.substring(5, 7));
			
			// Extract the timezone
			TimeZone timezone = null;
			if (length > 7) {
				timezone = ParserHelper.getTimeZone(str.substring(7));
			}
			if (month < 1 || month > 12 || day < 1 || day > 31)
				throw new ParseException(resources.msg("xml.schema.types.gmonthday.invalid", str), 0);
			
			return new GMonthDay(month, day, timezone);
		} catch (NumberFormatException e) {
			throw new ParseException(resources.msg("xml.schema.types.gmonthday.invalid", str), 0);
		}
	}
}
