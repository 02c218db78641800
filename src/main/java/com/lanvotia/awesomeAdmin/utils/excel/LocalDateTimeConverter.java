/*
 * Excel converter that reads and writes LocalDateTime cells as text in
 * DateTimeUtils.DATE_TIME_FORMAT.
 */
package com.lanvotia.awesomeAdmin.utils.excel;

import com.lanvotia.awesomeAdmin.utils.DateTimeUtils;

import java.time.LocalDateTime;

public class LocalDateTimeConverter extends PatternConverter<LocalDateTime> {
    public LocalDateTimeConverter() {
        super(LocalDateTime.class, DateTimeUtils.DATE_TIME_FORMAT, DateTimeUtils::toLocalDateTime);
    }
}
