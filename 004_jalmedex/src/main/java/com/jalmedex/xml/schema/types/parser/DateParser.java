package com.jalmedex.xml.schema.types.parser;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.xml.schema.types.CCDate;
import com.jalmedex.xml.schema.types.SimpleTypeParser;

import java.text.ParseException;
import java.util.TimeZone;

/**
 * A parser for date values.
 */
public class DateParser implements SimpleTypeParser {
	/**
	 * Loads this class's messages; every error is a ParseException at offset 0 with the input in
	 * the message.
	 */
	private static final I18NHelper resources = I18NHelper.getInstance(DateParser.class);
	
	/**
	 * Creates a date from the given string.
	 */
	public Object parse(String str) throws ParseException {
		CCDate d = null;
		if (str != null) {
			try {
				// Find the first '-'. Might be start of a BCE year.
				int offset = 0;
				int len = str.length();
				int index = str.indexOf('-');
				if (index == 0) {
					// BCE year - find the second '-'
					offset = 1;
					index = str.indexOf('-', 1);
				}
				
				// Parse year, month and day
				if (index < 4 + offset || index + 6 > len + offset || str.charAt(index + 3) != '-') 
					throw new ParseException(resources.msg("xml.schema.types.date.invalid", str), 0);
				// The year runs from the start up to the separator, so a BCE year keeps its
				// leading '-'.
				int year = ParserHelper.parseInt(str, 0, index);
				// Month is stored zero-based: "2004-03-15" gives 2.
				int month = ParserHelper.parseInt(str, index + 1, 2) - 1;
				int day = ParserHelper.parseInt(str, index + 4, 2);
				if (year == 0)
					throw new ParseException(resources.msg("xml.schema.types.date.year0"), 0);
				
				// Parse timezone
				TimeZone tz;
				// Anything after the two-digit day, such as "Z" or "+05:00", is the timezone;
				// without it the default zone is used.
				if (index + 6 < len) {
					String tzstr = str.substring(index + 6);
					tz = ParserHelper.getTimeZone(tzstr);
				} else {
					tz = CCDate.getDefaultTimeZone();
				}
				
				d = new CCDate(year, month, day, tz);
				
			} catch (ParseException e) {
				// Rethrown unchanged so the specific message survives; any other failure, such as
				// non-digit fields, becomes the generic invalid-date error.
				throw e;
			} catch (Exception e) {
				throw new ParseException(resources.msg("xml.schema.types.date.invalid", str), 0);
			}
		}
		return d;
	}

}
