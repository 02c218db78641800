/*
 * JPA converter that stores a list of FileObject as one JSON array string and parses it back into
 * a list.
 */
package com.lanvotia.awesomeAdmin.converter;

import com.alibaba.fastjson.JSON;
import com.lanvotia.awesomeAdmin.domain.FileObject;

import java.util.List;

import javax.persistence.AttributeConverter;

import org.apache.commons.lang3.StringUtils;

public class FileObjectListConverter implements AttributeConverter<List<FileObject>, String> {
    @Override
    public String convertToDatabaseColumn(List<FileObject> list) {
        // An empty list is stored as "[]", not null, so it reads back as an empty list.
        if (list != null) {
            return JSON.toJSONString(list);
        }
        return null;
    }

    @Override
    public List<FileObject> convertToEntityAttribute(String s) {
        // A null or empty column gives null, not an empty list.
        if (StringUtils.isNotEmpty(s)) {
            return JSON.parseArray(s, FileObject.class);
        }
        return null;
    }
}
