package com.lanvotia.awesomeAdmin.utils.qqmap;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;

/**
 * Answer of the QQ map district list API: result holds the provinces, the cities and the districts.
 */
@Data
public class DistrictResponse {
    private int status;
    private String message;
    private List<List<JSONObject>> result;
}
