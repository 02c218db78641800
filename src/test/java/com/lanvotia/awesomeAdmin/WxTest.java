/*
 * Exercises the WeChat logins, mini-program user info, official-account pages, payment and refund
 * notifies, and the message portal against the stub servers. Tests log in to get a token, then
 * look the user up by the username inside it. Requests that WeChat would sign or encrypt are built
 * here with the configured merchant key, the account token or the session key the stub returns.
 * Helpers build signed pay notify maps and turn maps into the CDATA XML that the notify endpoints
 * read.
 */
package com.lanvotia.awesomeAdmin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.binarywang.wx.miniapp.api.WxMaService;

import com.github.binarywang.wxpay.util.SignUtils;
import com.lanvotia.awesomeAdmin.domain.User;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.domain.Example;
import org.springframework.test.web.servlet.ResultActions;

class WxTest extends StubTestBase {
    @Autowired private WxMaService wxMaService;
    @Value("${wx.pay.mch-key}") private String mchKey;
    @Value("${wx.mp.token}") private String mpToken;

    private String login(String path, String code) throws Exception {
        // The response body is the bearer token itself.
        return mvc.perform(post(path).param("code", code)).andReturn().getResponse().getContentAsString();
    }

    private User userOf(String token) {
        // Resolves the user behind a token through its username, matching only rows that are not
        // deleted.
        return userRepo.findByUsernameAndDelFalse(jwtTokenUtil.getUsernameFromToken(token));
    }

    @Test
    void maLoginTwiceGivesOneUser() throws Exception {
        User user = userOf(login("/auth/maLogin", "abc"));
        assertEquals(user.getId(), userOf(login("/auth/maLogin", "abc")).getId());
        // Counting users against an example that holds only the openId shows the second login
        // reused the account.
        assertEquals(1, userRepo.count(Example.of(User.builder().openId(user.getOpenId()).build())));
    }

    @Test
    void mpLoginCreatesUserWithWxNickname() throws Exception {
        // A random code gives a fresh account, whose default nickname carries the WeChat user
        // prefix.
        assertTrue(userOf(login("/auth/mpLogin", UUID.randomUUID().toString())).getNickname().startsWith("微信用户"));
    }

    private ResultActions maUserInfo(String token, String signature) throws Exception {
        // Asks for the session key of code abc, the same code the tests log in with.
        String sessionKey = wxMaService.jsCode2SessionInfo("abc").getSessionKey();
        String rawData = "{\"nickName\":\"小明\"}";
        String info = "{\"openId\":\"" + userOf(token).getOpenId() + "\",\"nickName\":\"小明\","
                + "\"avatarUrl\":\"http://localhost/avatar/abc.png\"}";
        byte[] iv = "0123456789abcdef".getBytes();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Encrypts the user JSON as the mini-program does: AES-CBC with the Base64-decoded session
        // key and a fixed 16-byte IV, which is also sent in Base64.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decodeBase64(sessionKey), "AES"), new IvParameterSpec(iv));
        // Without an override, the signature is the SHA-1 hex of rawData followed by the session
        // key; passing a value replaces it to test rejection.
        return mvc.perform(post("/user/getMaUserInfo").header("Authorization", "Bearer " + token)
                .param("sessionKey", sessionKey).param("rawData", rawData)
                .param("signature", signature != null ? signature : DigestUtils.sha1Hex(rawData + sessionKey))
                .param("encryptedData", Base64.encodeBase64String(cipher.doFinal(info.getBytes(UTF_8))))
                .param("iv", Base64.encodeBase64String(iv)));
    }

    @Test
    void maUserInfoUpdatesNicknameAndCopiesAvatar() throws Exception {
        String token = login("/auth/maLogin", "abc");
        maUserInfo(token, null).andExpect(jsonPath("$.nickname").value("小明"));
        User user = userOf(token);
        // The avatar must now be a URL on the OSS domain, and a first byte read that is not -1
        // proves the copy holds data.
        assertTrue(user.getAvatar().startsWith(ossDomain) && new URL(user.getAvatar()).openStream().read() >= 0);
    }

    @Test
    void badSignaturesFail() throws Exception {
        maUserInfo(login("/auth/maLogin", "abc"), "wrong").andExpect(jsonPath("$.error").value("获取用户信息失败"));
        Map<String, String> notify = payNotify("{\"type\":\"x\"}");
        // Replacing sign after signing makes the signature check fail while every other field
        // stays valid.
        notify.put("sign", "BAD");
        mvc.perform(post("/wx/payNotify").content(xml(notify))).andExpect(jsonPath("$.error").value("参数格式校验错误！"));
    }

    @Test
    void mpPagesAndJsapiSign() throws Exception {
        String code = UUID.randomUUID().toString();
        String nickname = mvc.perform(get("/wx/greet").param("code", code)).andReturn().getResponse().getContentAsString();
        assertTrue(nickname.startsWith("微信用户"));
        // The same code is reused, so testMp shows the nickname that greet returned.
        mvc.perform(get("/wx/testMp").param("code", code)).andExpect(content().string(containsString(nickname)));
        String authorize = "https://open.weixin.qq.com/connect/oauth2/authorize";
        // Without a code, testMp and redirect both send the browser to the OAuth authorize URL.
        mvc.perform(get("/wx/testMp")).andExpect(header().string("Location", startsWith(authorize)));
        mvc.perform(get("/wx/redirect").param("redirectUrl", "http://x")).andExpect(header().string("Location", startsWith(authorize)));
        mvc.perform(get("/wx/getCode").param("code", code)).andExpect(content().string(code));
        mvc.perform(get("/wx/jsapiSign").param("url", "http://x")).andExpect(jsonPath("$.signature").isNotEmpty());
    }

    private Map<String, String> payNotify(String attach) {
        // Map.of is immutable, so it is copied into a HashMap that can take attach and sign.
        Map<String, String> notify = new HashMap<>(Map.of("return_code", "SUCCESS", "result_code", "SUCCESS",
                "out_trade_no", "t1"));
        if (attach != null) {
            notify.put("attach", attach);
        }
        // Signing happens after attach is added, so the MD5 signature covers it when present, and
        // sign itself is put in only after it is computed.
        notify.put("sign", SignUtils.createSign(notify, "MD5", mchKey, null));
        return notify;
    }

    private String xml(Map<String, String> map) {
        // Each value is wrapped in CDATA inside a tag named by its key, all within one xml root.
        return map.entrySet().stream().map(e -> "<" + e.getKey() + "><![CDATA[" + e.getValue() + "]]></" + e.getKey()
                + ">").collect(Collectors.joining("", "<xml>", "</xml>"));
    }

    @Test
    void payThenPayAndRefundNotifies() throws Exception {
        mvc.perform(get("/wx/testPay").param("openId", "o1").param("totalFee", "1"))
                .andExpect(jsonPath("$.packageValue", startsWith("prepay_id=wx")));
        String success = "<return_code><![CDATA[SUCCESS]]></return_code>";
        // A notify with attach and one without both get the SUCCESS return_code reply.
        mvc.perform(post("/wx/payNotify").content(xml(payNotify("{\"type\":\"x\"}")))).andExpect(content().string(containsString(success)));
        mvc.perform(post("/wx/payNotify").content(xml(payNotify(null)))).andExpect(content().string(containsString(success)));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The refund req_info is AES-ECB encrypted, keyed with the bytes of the lower-case MD5 hex
        // of the merchant key: its 32 hex characters give a 32-byte, 256-bit AES key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DigestUtils.md5Hex(mchKey).getBytes(), "AES"));
        String reqInfo = "<root><out_refund_no>r1</out_refund_no></root>";
        mvc.perform(post("/wx/refundNotify").content(xml(Map.of("return_code", "SUCCESS", "req_info",
                Base64.encodeBase64String(cipher.doFinal(reqInfo.getBytes()))))))
                .andExpect(content().string(containsString(success)));
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void portalChecksSignatureAndRoutesToLogHandler(CapturedOutput output) throws Exception {
        // The timestamp is in seconds, so millis are divided by 1000; for example, 12,345 ms
        // becomes 12.
        String timestamp = "" + System.currentTimeMillis() / 1000, nonce = UUID.randomUUID().toString();
        String[] parts = {mpToken, timestamp, nonce};
        Arrays.sort(parts);
        // The portal signature is the SHA-1 hex of token, timestamp and nonce, sorted and joined,
        // so the server can rebuild it from its own token.
        String signature = DigestUtils.sha1Hex(String.join("", parts));
        mvc.perform(get("/wx/portal").param("signature", signature).param("timestamp", timestamp).param("nonce", nonce)
                .param("echostr", "hello")).andExpect(content().string("hello"));
        String message = "<xml><MsgType>text</MsgType><Content>hello " + nonce + "</Content></xml>";
        // A bad signature is rejected with a 500, and the final count shows this message was not
        // logged as received.
        mvc.perform(post("/wx/portal").param("signature", "wrong").param("timestamp", timestamp).param("nonce", nonce)
                .content(message)).andExpect(status().isInternalServerError());
        mvc.perform(post("/wx/portal").param("signature", signature).param("timestamp", timestamp).param("nonce", nonce)
                .content(message)).andExpect(status().isOk());
        // The log line may come after the response, so output is polled up to 50 times at 100 ms
        // for the message content.
        for (int i = 0; i < 50 && !output.getAll().contains("hello " + nonce); i++) {
            Thread.sleep(100);
        }
        assertTrue(output.getAll().contains("hello " + nonce));
        // Only the signed POST logged the received line; the rejected POST and the GET echo left
        // none.
        assertEquals(1, StringUtils.countMatches(output.getAll(), "接收到微信消息"));
    }
}
