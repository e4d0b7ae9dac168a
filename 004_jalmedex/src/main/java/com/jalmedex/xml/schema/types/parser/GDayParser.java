/*
 * Parses a gDay string of the form ---DD, with an optional time zone suffix, into a GDay, and
 * rejects days outside 1..31.
 */
package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.GDay;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * A parser for gDay values.
 */
public class GDayParser implements SimpleTypeParser {
	private static final I18NHelper resources = I18NHelper.getInstance(DurationParser.class);

	/**
	 * Creates a gDay from the given string.
	 */
	public Object parse(String str) throws ParseException {
		if (str == null)
			return null;
		try {
			int l = str.length();
			// Must have indication of token with 3 '-' characters.
			if (l < 5 || str.charAt(0) != '-' || str.charAt(1) != '-' || str.charAt(2) != '-')
				throw new ParseException(resources.msg("xml.schema.types.gday.invalid", str), 0);
			// Characters 3 and 4 hold the day, so ---15Z gives day 15 and time zone text Z. A
			// non-digit makes Integer.parseInt throw, and that becomes the invalid-gDay
			// ParseException.
			String day = str.substring(3, 5);
			int i = Integer.parseInt(day);
			if (i < 1 || i > 31) throw new ParseException(resources.msg("xml.schema.types.gday.invalid", str), 0);
			
			// tz stays null when nothing follows the day.
			TimeZone tz = null;
			if (l > 5) {
				String tzstr = str.substring(5);
				tz = ParserHelper.getTimeZone(tzstr);
			}
			return new GDay(i, tz);
		} catch (ParseException e) {
			throw e;
		} catch (Exception e) {
			throw new ParseException(resources.msg("xml.schema.types.gday.invalid", str), 0);
		}
	}
}
