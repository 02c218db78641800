/*
 * Builds the WeChat mini-program client bean from the wx.ma properties. Each property is copied
 * into a default config object, which is then attached to a new service.
 */
package com.lanvotia.awesomeAdmin.config;

import cn.binarywang.wx.miniapp.api.WxMaService;
import cn.binarywang.wx.miniapp.api.impl.WxMaServiceImpl;
import cn.binarywang.wx.miniapp.config.impl.WxMaDefaultConfigImpl;

import lombok.AllArgsConstructor;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
@EnableConfigurationProperties(WxMaProperties.class)
public class WxMaConfiguration {
    /**
     * Bound from wx.ma by the enabled properties class and injected through the Lombok
     * constructor.
     */
    private final WxMaProperties properties;

    @Bean
    public WxMaService wxMaService() {
        WxMaService wxMaService = new WxMaServiceImpl();
        WxMaDefaultConfigImpl config = new WxMaDefaultConfigImpl();
        config.setAppid(properties.getAppId());
        config.setSecret(properties.getAppSecret());
        config.setToken(properties.getMsgToken());
        config.setAesKey(properties.getMsgAesKey());
        // Values are copied as they are, so any unset property reaches the config as null.
        config.setMsgDataFormat(properties.getMsgFormat());

        // The service reads the app id, secret and message keys from this config, so it must be
        // set before the bean is used.
        wxMaService.setWxMaConfig(config);

        return wxMaService;
    }
}
