/*
 * Fetches the district list from the QQ map web service with a blocking GET and parses the JSON
 * body as a DistrictResponse.
 */
package com.lanvotia.awesomeAdmin.utils.qqmap;

import com.alibaba.fastjson.JSON;
import com.github.kevinsawicki.http.HttpRequest;

public class QQMapUtil {
    public static DistrictResponse queryDistrict(){
        return JSON.parseObject(HttpRequest.get("https://apis.map.qq.com/ws/district/v1/list?key=YOUR_QQMAP_KEY")
                .body(),DistrictResponse.class);
    }
}
