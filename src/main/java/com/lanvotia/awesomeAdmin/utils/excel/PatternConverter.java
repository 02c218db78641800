/*
 * Base for EasyExcel converters. A subclass supplies the Java type, a format pattern and a parse
 * function; this class reports the types to EasyExcel and converts both ways with the same
 * pattern, so a cell it writes can be read back.
 */
package com.lanvotia.awesomeAdmin.utils.excel;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;
import com.lanvotia.awesomeAdmin.utils.DateTimeUtils;

import java.time.temporal.TemporalAccessor;
import java.util.function.BiFunction;

import lombok.AllArgsConstructor;

/**
 * Writes a date or time as a text cell in a DateTimeUtils format, and reads it back.
 */
@AllArgsConstructor
public abstract class PatternConverter<T extends TemporalAccessor> implements Converter<T> {
    private final Class<T> type;
    private final String format;
    /**
     * Called as parser(text, format), with the text of the cell.
     */
    private final BiFunction<String, String, T> parser;

    @Override
    public Class<?> supportJavaTypeKey() {
        // EasyExcel uses this converter for fields of this Java type.
        return type;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        // Paired with string cells, so on reading it applies to text cells of the supported type.
        return CellDataTypeEnum.STRING;
    }

    @Override
    public T convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty,
                               GlobalConfiguration globalConfiguration) {
        // Parses the cell text with the same pattern used for writing.
        return parser.apply(cellData.getStringValue(), format);
    }

    @Override
    public WriteCellData<?> convertToExcelData(T value, ExcelContentProperty contentProperty,
                                               GlobalConfiguration globalConfiguration) {
        // Written as plain text in the parser's pattern, so exported files can be imported again
        // unchanged.
        return new WriteCellData<>(DateTimeUtils.format(value, format));
    }
}
