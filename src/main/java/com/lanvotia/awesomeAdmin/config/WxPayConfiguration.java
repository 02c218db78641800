/*
 * Builds the WeChat Pay client as a bean. A WxPayConfig filled from the wx.pay.* properties is
 * handed to a WxPayServiceImpl, so code that injects WxPayService gets a client already set up
 * with those merchant settings.
 */
package com.lanvotia.awesomeAdmin.config;

import com.github.binarywang.wxpay.config.WxPayConfig;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.service.impl.WxPayServiceImpl;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WxPayConfiguration {
    /**
     * Bound from wx.pay.* keys: app-id, mch-id, mch-key, notify-url.
     */
    @Bean
    @ConfigurationProperties(prefix = "wx.pay")
    public WxPayConfig wxPayConfig() {
        return new WxPayConfig();
    }

    @Bean
    public WxPayService wxPayService(WxPayConfig wxPayConfig) {
        WxPayService wxPayService = new WxPayServiceImpl();
        // setConfig must run before the bean is handed out, or the service has no merchant
        // settings.
        wxPayService.setConfig(wxPayConfig);
        return wxPayService;
    }
}
