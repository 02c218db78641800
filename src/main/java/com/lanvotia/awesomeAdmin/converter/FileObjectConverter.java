/*
 * JPA converter that stores a FileObject in one string column as fastjson JSON and parses it back.
 */
package com.lanvotia.awesomeAdmin.converter;

import com.alibaba.fastjson.JSON;
import com.lanvotia.awesomeAdmin.domain.FileObject;

import javax.persistence.AttributeConverter;

import org.apache.commons.lang3.StringUtils;

public class FileObjectConverter implements AttributeConverter<FileObject, String> {
    @Override
    public String convertToDatabaseColumn(FileObject fileObject) {
        // A null attribute maps to a null column.
        if (fileObject != null) {
            return JSON.toJSONString(fileObject);
        }
        return null;
    }

    @Override
    public FileObject convertToEntityAttribute(String s) {
        // A null or empty column reads as null instead of being parsed. Malformed JSON still
        // throws from fastjson.
        if (StringUtils.isNotEmpty(s)) {
            return JSON.parseObject(s, FileObject.class);
        }
        return null;
    }
}
