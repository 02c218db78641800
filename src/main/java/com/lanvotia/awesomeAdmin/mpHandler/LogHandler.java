/*
 * A WeChat official account message handler bean, kept for the side effect of logging.
 */
package com.lanvotia.awesomeAdmin.mpHandler;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import me.chanjar.weixin.common.session.WxSessionManager;
import me.chanjar.weixin.mp.api.WxMpMessageHandler;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.message.WxMpXmlMessage;
import me.chanjar.weixin.mp.bean.message.WxMpXmlOutMessage;

import org.springframework.stereotype.Component;

/**
 * Logs every incoming official account message; answers nothing.
 */
@Slf4j
@Component
public class LogHandler implements WxMpMessageHandler {
    @Override
    public WxMpXmlOutMessage handle(WxMpXmlMessage wxMessage, Map<String, Object> context, WxMpService wxMpService,
                                    WxSessionManager sessionManager) {
        // The whole message is logged through its toString, so the log holds its full content.
        log.info("接收到微信消息: {}", wxMessage.toString());
        // Returning null means no reply message goes back for this message.
        return null;
    }
}
