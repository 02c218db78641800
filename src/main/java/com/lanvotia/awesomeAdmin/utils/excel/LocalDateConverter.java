/*
 * Excel converter that reads and writes LocalDate cells as text in DateTimeUtils.DATE_FORMAT.
 */
package com.lanvotia.awesomeAdmin.utils.excel;

import com.lanvotia.awesomeAdmin.utils.DateTimeUtils;

import java.time.LocalDate;

public class LocalDateConverter extends PatternConverter<LocalDate> {
    public LocalDateConverter() {
        super(LocalDate.class, DateTimeUtils.DATE_FORMAT, DateTimeUtils::toLocalDate);
    }
}
