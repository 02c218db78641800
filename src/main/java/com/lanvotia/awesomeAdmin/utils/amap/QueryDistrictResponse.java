package com.lanvotia.awesomeAdmin.utils.amap;

import java.util.List;

import lombok.Data;

/**
 * Answer of the AMap district API (/v3/config/district).
 */
@Data
public class QueryDistrictResponse {
    private String status;
    private String info;
    private List<DistrictsItem> districts;
}
