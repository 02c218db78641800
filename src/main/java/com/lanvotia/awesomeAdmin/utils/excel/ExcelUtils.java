/*
 * Streams a list of rows to an HTTP response as a one-sheet Excel download, naming the file after
 * the runtime class of the first element and registering converters for LocalDate and
 * LocalDateTime cells.
 */
package com.lanvotia.awesomeAdmin.utils.excel;

import com.alibaba.excel.EasyExcel;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class ExcelUtils<T> {

    public static <T> void export(HttpServletResponse response, List<T> data) throws IOException {
        String fileName = "data.xlsx";
        // On null or empty data the name stays data.xlsx and no head class is given to the writer.
        if (data != null && !data.isEmpty()) {
            fileName = data.get(0).getClass().getSimpleName() + ".xlsx";
        }

        response.setContentType("application/vnd.ms-excel");
        response.setCharacterEncoding("utf-8");

        response.setHeader("Content-Disposition", "attachment;filename=" + fileName);

        EasyExcel.write(response.getOutputStream(), data == null || data.isEmpty() ? null : data.get(0).getClass())
                .sheet("sheet")
                .registerConverter(new LocalDateConverter())
                .registerConverter(new LocalDateTimeConverter())
                .doWrite(data);
    }

}
