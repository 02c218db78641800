/*
 * Spring REST controller under /wx for the WeChat Official Account and WeChat Pay. OAuth endpoints
 * exchange a one-time code for the user's profile or send the browser to the authorization page to
 * get one. The payment endpoint builds a JSAPI unified order, and the two notify endpoints parse,
 * verify and acknowledge signed XML callbacks. The portal endpoints check server signatures and
 * pass incoming messages to the message router. All handlers share only the services injected
 * through the Lombok-generated constructor.
 */
package com.lanvotia.awesomeAdmin.web;

import com.alibaba.fastjson.JSONObject;
import com.github.binarywang.wxpay.bean.notify.WxPayNotifyResponse;
import com.github.binarywang.wxpay.bean.notify.WxPayOrderNotifyResult;
import com.github.binarywang.wxpay.bean.notify.WxPayRefundNotifyResult;
import com.github.binarywang.wxpay.bean.order.WxPayMpOrderResult;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.WxPayService;
import com.lanvotia.awesomeAdmin.exception.BusinessException;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import me.chanjar.weixin.common.bean.WxJsapiSignature;
import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpMessageRouter;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.message.WxMpXmlMessage;
import me.chanjar.weixin.mp.bean.message.WxMpXmlOutMessage;
import me.chanjar.weixin.mp.bean.result.WxMpOAuth2AccessToken;
import me.chanjar.weixin.mp.bean.result.WxMpUser;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@AllArgsConstructor
@RequestMapping("/wx")
public class WxController {
    private static final Logger log = LoggerFactory.getLogger(WxController.class);

    /**
     * Filled by the all-args constructor, so Spring injects these beans through constructor
     * injection rather than field annotations.
     */
    private WxMpService wxMpService;
    private WxPayService wxPayService;
    private WxMpMessageRouter messageRouter;
    private Environment env;

    @RequestMapping("/testMp")
    public ModelAndView testMp(@RequestParam(required = false) String code,
                               HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            // The code is optional here; a missing or expired code makes the exchange throw
            // WxErrorException, which starts the redirect branch below.
            WxMpOAuth2AccessToken accessToken = wxMpService.oauth2getAccessToken(code);
            WxMpUser wxMpUser = wxMpService.oauth2getUserInfo(accessToken, null);
            ModelAndView mav = new ModelAndView("WxMpTest");
            mav.addObject("user", wxMpUser);
            return mav;
        } catch (WxErrorException e) {
            // The callback is general.host plus this servlet path, so WeChat sends the browser
            // back to this same endpoint with a fresh code; snsapi_userinfo asks for consent so
            // the userinfo call can succeed next time.
            String url = wxMpService.oauth2buildAuthorizationUrl(env.getProperty("general.host") +
                    request.getServletPath(), "snsapi_userinfo", null);
            log.info("微信重定向: {}", url);
            response.sendRedirect(url);
            ModelAndView mav = new ModelAndView("Error");
            mav.addObject("title", "redirect");
            mav.addObject("body", "redirect");
            return mav;
        }
    }


    @GetMapping("/testPay")
    public WxPayMpOrderResult testPay(@RequestParam String openId, @RequestParam Integer totalFee) {
        WxPayUnifiedOrderRequest request = new WxPayUnifiedOrderRequest();
        request.setBody("测试微信支付");
        request.setDetail("测试微信支付");
        // A random 32-character alphanumeric string serves as the merchant order number for each
        // call.
        request.setOutTradeNo(RandomStringUtils.randomAlphanumeric(32));
        // WeChat Pay counts total_fee in fen, so totalFee=100 charges 1 yuan.
        request.setTotalFee(totalFee);
        request.setSpbillCreateIp("203.0.113.10");
        request.setNotifyUrl(env.getProperty("wx.pay.notifyUrl"));
        request.setTradeType("JSAPI");
        request.setOpenid(openId);
        request.setSignType("MD5");
        try {
            // With trade type JSAPI the service returns an MP order result holding the signed
            // parameters the page passes to the JSAPI pay call.
            return (WxPayMpOrderResult) wxPayService.createOrder(request);
        } catch (WxPayException e) {
            log.error("unifiedOrder error", e);
            throw new BusinessException(e.getMessage());
        }
    }

    @GetMapping("/greet")
    public String greetUser(@RequestParam(required = true) String code) {
        try {
            // A code can be exchanged only once, so repeating this request with the same code
            // fails and surfaces as BusinessException.
            WxMpOAuth2AccessToken accessToken = wxMpService.oauth2getAccessToken(code);
            WxMpUser user = wxMpService.oauth2getUserInfo(accessToken, null);
            return user.getNickname();
        } catch (WxErrorException e) {
            e.printStackTrace();
            throw new BusinessException(e.getMessage());
        }
    }

    @GetMapping("/getCode")
    public String getCode(@RequestParam(required = true) String code) {
        // Returns the code unchanged, so an OAuth redirect can point here to show what WeChat sent
        // back.
        return code;
    }

    @GetMapping("/redirect")
    public void redirect(HttpServletResponse response,
                         @RequestParam String redirectUrl) throws IOException {
        // WeChat returns the user to redirectUrl with a code query parameter after consent.
        String url = wxMpService.oauth2buildAuthorizationUrl(redirectUrl, "snsapi_userinfo", null);
        log.info("微信重定向: {}", url);
        response.sendRedirect(url);
    }

    @PostMapping(value = "/payNotify", produces = "application/xml")
    public String wxNotify(@RequestBody String xmlData) throws WxPayException {
        log.info("微信支付回调: {}", xmlData);

        WxPayOrderNotifyResult notifyResult = wxPayService.parseOrderNotifyResult(xmlData);
        // Verifies the MD5 signature and, through the third argument, the result codes; a failure
        // throws WxPayException, which propagates, so the success reply below is not returned.
        notifyResult.checkResult(wxPayService, "MD5", true);
        JSONObject attach = JSONObject.parseObject(notifyResult.getAttach());
        // A missing attach or a missing type key both give an empty string, so the switch never
        // sees null.
        String type = attach == null ? "" : StringUtils.defaultString(attach.getString("type"));
        switch (type) {
            default:
                break;
        }

        return WxPayNotifyResponse.success("OK");
    }

    @PostMapping(value = "/refundNotify", produces = "application/xml")
    public String refundNotify(@RequestBody String xmlData) throws WxPayException {
        log.info("微信退款回调: {}", xmlData);

        WxPayRefundNotifyResult notifyResult = wxPayService.parseRefundNotifyResult(xmlData);
        // Same verification as the payment callback; only a verified refund notification reaches
        // the acknowledgement.
        notifyResult.checkResult(wxPayService, "MD5", true);

        return WxPayNotifyResponse.success("OK");
    }

    @GetMapping("/portal")
    public String checkSignature(@RequestParam String signature, @RequestParam String timestamp,
                                 @RequestParam String nonce, @RequestParam String echostr) {
        // The signature is checked against the timestamp and nonce using the token configured in
        // the service; a mismatch throws instead of echoing.
        if (!wxMpService.checkSignature(timestamp, nonce, signature)) {
            throw new BusinessException("非法请求");
        }
        // Echoing echostr back confirms the server URL to WeChat during setup.
        return echostr;
    }

    @PostMapping(value = "/portal", produces = "application/xml")
    public String message(@RequestBody String xmlData, @RequestParam String signature,
                          @RequestParam String timestamp, @RequestParam String nonce) {
        // Reuses the GET check only for its exception; the empty echostr return value is
        // discarded.
        checkSignature(signature, timestamp, nonce, "");
        WxMpXmlOutMessage outMessage = messageRouter.route(WxMpXmlMessage.fromXml(xmlData));
        // A null result means no router rule produced a reply, and an empty body tells WeChat
        // there is nothing to send.
        return outMessage == null ? "" : outMessage.toXml();
    }

    @GetMapping("/jsapiSign")
    @ApiOperation("jsapi签名")
    public WxJsapiSignature sign(@RequestParam String url) throws WxErrorException {
        // Signs the given page URL for JS-SDK configuration; the URL must match the page that
        // calls wx.config.
        return wxMpService.createJsapiSignature(url);
    }

}
