/*
 * JPA converter between a fastjson JSONObject and its JSON text column. Writing passes null
 * through; reading logs parse failures and returns null.
 */
package com.lanvotia.awesomeAdmin.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.persistence.AttributeConverter;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class JSONObjectConverter implements AttributeConverter<JSONObject, String> {
    @Override
    public String convertToDatabaseColumn(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.toJSONString();
        }
        return null;
    }

    @Override
    public JSONObject convertToEntityAttribute(String s) {
        try {
            // Malformed text is logged and swallowed, so loading the entity does not fail, but the
            // attribute is then null.
            return JSON.parseObject(s);
        } catch (Exception e) {
            log.error("parse json error", e);
            return null;
        }
    }
}
