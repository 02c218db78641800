/*
 * Static helpers that convert between epoch timestamps, formatted strings and java.time values,
 * always in the system default zone. Numeric timestamps are read as seconds or milliseconds
 * according to their digit count. The string helpers build a new formatter from the given pattern
 * on every call.
 */
package com.lanvotia.awesomeAdmin.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

@SuppressWarnings("unused")
public class DateTimeUtils {
    /**
     * This pattern has no seconds field. JpaUtils appends ":ss" to it when parsing filter values.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String T_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    // timestamps longer than 10 digits are treated as milliseconds, otherwise as seconds
    public static LocalDate toLocalDate(long ts) {
        // 1700000000 has 10 digits and is read as seconds, while 1700000000000 has 13 and is read
        // as milliseconds. The minus sign of a negative value counts toward the length.
        if (String.valueOf(ts).length() > 10) {
            return LocalDate.from(Instant.ofEpochMilli(ts).atZone(ZoneId.systemDefault()));
        }
        return LocalDate.from(Instant.ofEpochSecond(ts).atZone(ZoneId.systemDefault()));
    }

    public static LocalDateTime toLocalDateTime(long ts) {
        if (String.valueOf(ts).length() > 10) {
            return LocalDateTime.from(Instant.ofEpochMilli(ts).atZone(ZoneId.systemDefault()));
        }
        return LocalDateTime.from(Instant.ofEpochSecond(ts).atZone(ZoneId.systemDefault()));
    }

    public static LocalDate toLocalDate(String str, String fmt) {
        // LocalDate.from needs the pattern to yield year, month and day, and throws
        // DateTimeException otherwise.
        return LocalDate.from(DateTimeFormatter.ofPattern(fmt).parse(str));
    }

    public static LocalDateTime toLocalDateTime(String str, String fmt) {
        // The pattern must include time fields as well as a date. "yyyy-MM-dd" on its own makes
        // LocalDateTime.from throw.
        return LocalDateTime.from(DateTimeFormatter.ofPattern(fmt).parse(str));
    }

    public static String format(TemporalAccessor temporal, String fmt) {
        return DateTimeFormatter.ofPattern(fmt).format(temporal);
    }

    public static long toTimestamp(TemporalAccessor temporal) {
        // LocalDateTime and LocalDate carry no zone, so the system zone is attached (a date is
        // taken at start of day) before Instant.from can resolve them. Any other accessor must
        // already hold an instant or an offset, or Instant.from throws.
        if (temporal instanceof LocalDateTime) {
            temporal = ((LocalDateTime) temporal).atZone(ZoneId.systemDefault());
        } else if (temporal instanceof LocalDate) {
            temporal = ((LocalDate) temporal).atStartOfDay(ZoneId.systemDefault());
        }
        return Instant.from(temporal).toEpochMilli();
    }
}
