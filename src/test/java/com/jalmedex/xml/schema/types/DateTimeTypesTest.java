package com.jalmedex.xml.schema.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.serialization.types.builtin.DateTimeJavaType;
import com.jalmedex.serialization.types.builtin.DurationJavaType;
import com.jalmedex.serialization.types.builtin.GYearMonthJavaType;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.schema.types.formatter.DateFormatter;
import com.jalmedex.xml.schema.types.formatter.DurationFormatter;
import com.jalmedex.xml.schema.types.parser.DurationParser;
import com.jalmedex.xml.schema.types.parser.GYearMonthParser;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * xsd:dateTime and xsd:duration values through the serializer's Java types and the schema
 * parsers: lexical form to value and back.
 */
class DateTimeTypesTest {

    private final DateTimeJavaType dateTimeType = new DateTimeJavaType();

    @Test
    void dateTimeKeepsFieldsAndZoneOfTheLexicalForm() throws Exception {
        DateTime dt = (DateTime) dateTimeType.fromString("2004-01-15T10:20:30.25+05:30", DateTime.class);

        assertEquals(2004, dt.getYear());
        assertEquals(0, dt.getMonth());
        assertEquals(15, dt.getDay());
        assertEquals(10, dt.getHour());
        assertEquals(20, dt.getMinute());
        assertEquals(30, dt.getSecond());
        assertEquals(0.25, dt.getFractionOfSecond(), 1e-9);
        assertEquals(5 * 3600000 + 30 * 60000, dt.getTimeZoneOffset());
        // the instant: 10:20:30.25 at +05:30 is 04:50:30.25 UTC
        Calendar utc = Calendar.getInstance(TimeZoneAware.getDefaultTimeZone());
        utc.clear();
        utc.set(2004, 0, 15, 4, 50, 30);
        utc.set(Calendar.MILLISECOND, 250);
        assertEquals(utc.getTimeInMillis(), dt.getTimeMillis());

        assertEquals("2004-01-15T10:20:30.25+05:30", dateTimeType.asString(dt));
    }

    @Test
    void aDateConvertedToDateTimeKeepsItsMilliseconds() throws Exception {
        Calendar utc = Calendar.getInstance(TimeZoneAware.getDefaultTimeZone());
        utc.clear();
        utc.set(2004, 0, 15, 4, 50, 30);
        utc.set(Calendar.MILLISECOND, 250);
        DateTime dt = (DateTime) TypeUtils.convertValue(utc.getTime(), DateTime.class);
        assertEquals("2004-01-15T04:50:30.25Z", dateTimeType.asString(dt));
    }

    @Test
    void aFractionBelowOneThousandthIsWrittenInDecimalDigits() throws Exception {
        DateTime dt = (DateTime) dateTimeType.fromString("2004-01-15T10:20:30.0001+05:30", DateTime.class);
        assertEquals("2004-01-15T10:20:30.0001+05:30", dateTimeType.asString(dt));
    }

    @Test
    void durationRoundTripsWithSignAndFractionalSeconds() throws Exception {
        DurationJavaType type = new DurationJavaType();
        Duration d = (Duration) type.fromString("-P1Y2M3DT4H5M6.5S", Duration.class);
        assertTrue(d.isNegative());
        assertEquals(1, d.getYear());
        assertEquals(2, d.getMonth());
        assertEquals(3, d.getDay());
        assertEquals(4, d.getHour());
        assertEquals(5, d.getMinute());
        assertEquals(6.5, d.getSecond(), 1e-9);
        assertEquals("-P1Y2M3DT4H5M6.5S", type.asString(d));

        Duration days = (Duration) new DurationParser().parse("P10D");
        assertTrue(days.isTimeZero());
        assertEquals("P10D", new DurationFormatter().format(days));
        assertEquals("P0D", type.asString(new Duration()));

        assertThrows(TypesException.class, () -> type.fromString("P1DT", Duration.class));
    }

    @Test
    void aDurationWithoutComponentsOrWithADanglingNumberIsRejected() {
        DurationJavaType type = new DurationJavaType();
        assertThrows(TypesException.class, () -> type.fromString("P", Duration.class));
        assertThrows(TypesException.class, () -> type.fromString("P1D2", Duration.class));
    }

    @Test
    void gYearMonthReadsTheZoneRightAfterTheMonthAndRejectsTrailingText() throws Exception {
        GYearMonthJavaType type = new GYearMonthJavaType();
        GYearMonth ym = (GYearMonth) type.fromString("12004-03+05:00", GYearMonth.class);
        assertEquals(12004, ym.getYear());
        assertEquals(3, ym.getMonth());
        assertEquals(5 * 3600000, ym.getTimeZoneOffset());
        assertThrows(TypesException.class, () -> type.fromString("2004-03junk", GYearMonth.class));
    }

    @Test
    void aZoneWithDaylightTimeIsWrittenWithItsStandardOffset() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        cal.clear();
        cal.set(2004, 0, 15);
        assertEquals("2004-01-15-05:00", new DateFormatter().format(cal));
    }

    @Test
    void gYearMonthParserKeepsTheZoneOfANegativeYear() throws Exception {
        GYearMonth ym = (GYearMonth) new GYearMonthParser().parse("-0044-03+05:00");
        assertEquals(-44, ym.getYear());
        assertEquals(5 * 3600000, ym.getTimeZoneOffset());
    }
}
