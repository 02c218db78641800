/*
 * Holds the wx.ma settings bound by Spring Boot. Lombok generates the getters that
 * WxMaConfiguration copies into its client config.
 */
package com.lanvotia.awesomeAdmin.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "wx.ma")
public class WxMaProperties {
    private String appId;
    private String appSecret;
    private String msgToken;
    private String msgAesKey;

    private String msgFormat;
}
