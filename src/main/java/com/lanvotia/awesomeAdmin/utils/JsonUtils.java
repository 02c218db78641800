/*
 * Fluent builders that collect entries in memory and serialize them with fastjson. Builder
 * produces a JSON object from key/value pairs, and ArrayBuilder produces a JSON array from values.
 * add returns the builder so calls can chain. build can be called more than once and reflects the
 * entries added so far.
 */
package com.lanvotia.awesomeAdmin.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class JsonUtils {
    @SuppressWarnings("unused")
    public static class Builder {
        /**
         * Adding a key that is already present replaces its earlier value.
         */
        private Map<String, Object> map = new HashMap<>();

        public Builder() {

        }

        public String build() {
            return new JSONObject(map).toJSONString();
        }

        public Builder add(String key, Object value) {
            map.put(key, value);
            return this;
        }

    }

    public static class ArrayBuilder {
        /**
         * The list keeps the order in which values are added, and keeps duplicates.
         */
        private List<Object> list = new ArrayList<>();

        public ArrayBuilder() {

        }

        public String build() {
            return new JSONArray(list).toString();
        }

        public ArrayBuilder add(Object object) {
            list.add(object);
            return this;
        }

    }
}
