/*
 * Holds the WeChat official account settings bound from the wx.mp.* keys: app id, secret, message
 * token and AES key.
 */
package com.lanvotia.awesomeAdmin.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "wx.mp")
public class WxMpProperties {
    private String appId;
    private String appSecret;
    private String token;
    private String aesKey;
}
