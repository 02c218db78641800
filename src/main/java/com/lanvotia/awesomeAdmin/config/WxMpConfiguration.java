/*
 * Creates the WeChat official-account client from the wx.mp properties, plus a message router that
 * passes incoming messages to the log handler. The router bean takes the service bean as a
 * parameter, so Spring builds the service first and the router works through that same instance.
 */
package com.lanvotia.awesomeAdmin.config;

import com.lanvotia.awesomeAdmin.mpHandler.LogHandler;

import lombok.AllArgsConstructor;

import me.chanjar.weixin.mp.api.WxMpMessageRouter;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.api.impl.WxMpServiceImpl;
import me.chanjar.weixin.mp.config.impl.WxMpDefaultConfigImpl;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
@EnableConfigurationProperties(WxMpProperties.class)
public class WxMpConfiguration {
    private final WxMpProperties properties;

    /**
     * Injected by the Lombok constructor along with the properties.
     */
    private final LogHandler logHandler;

    @Bean
    public WxMpService wxMpService() {
        WxMpDefaultConfigImpl config = new WxMpDefaultConfigImpl();
        config.setAppId(properties.getAppId());
        config.setSecret(properties.getAppSecret());
        config.setToken(properties.getToken());
        config.setAesKey(properties.getAesKey());

        WxMpService wxMpService = new WxMpServiceImpl();
        wxMpService.setWxMpConfigStorage(config);

        return wxMpService;
    }

    @Bean
    public WxMpMessageRouter messageRouter(WxMpService wxMpService) {
        final WxMpMessageRouter newRouter = new WxMpMessageRouter(wxMpService);

        // A rule with no conditions matches every message. next() registers the rule and marks it
        // non-final, so routing goes on to later rules. None are added here.
        newRouter.rule().handler(this.logHandler).next();

        return newRouter;
    }
}
