package com.lanvotia.awesomeAdmin.utils.amap;

import java.util.List;

import lombok.Data;

@Data
public class DistrictsItem {
    private String adcode;
    private String name;
    private String level;
    /**
     * "lng,lat".
     */
    private String center;
    /**
     * A string, or an empty array where the district has none.
     */
    private Object citycode;
    private List<DistrictsItem> districts;
    /**
     * Position among its siblings, from 1; not part of the answer.
     */
    private Integer idx;
}
