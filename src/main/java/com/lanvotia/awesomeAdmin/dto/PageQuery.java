package com.lanvotia.awesomeAdmin.dto;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class PageQuery {
    private int page = 0;
    private int size = 20;
    /**
     * "prop,desc;prop2" orders by prop descending, then prop2 ascending.
     */
    private String sort;
    private String search;
    private Map<String, Object> query = new HashMap<>();
}
