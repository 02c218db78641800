/*
 * Manages user accounts: paged listing, creation with a bcrypt-hashed password, soft deletion, and
 * login by phone or by a WeChat official-account or mini-program code. The WeChat login paths look
 * up an active account by openId through UserRepo and create a ROLE_USER account with a random
 * UUID username on first sight. getMaUserInfo refreshes that profile from signed, encrypted
 * mini-program data and copies the avatar into StorageService. Setting a password returns a fresh
 * JWT for the updated user, optionally after a captcha check.
 */
package com.lanvotia.awesomeAdmin.service;

import cn.binarywang.wx.miniapp.api.WxMaService;
import cn.binarywang.wx.miniapp.bean.WxMaJscode2SessionResult;
import cn.binarywang.wx.miniapp.bean.WxMaUserInfo;

import com.lanvotia.awesomeAdmin.domain.User;
import com.lanvotia.awesomeAdmin.dto.PageQuery;
import com.lanvotia.awesomeAdmin.dto.UserRegister;
import com.lanvotia.awesomeAdmin.exception.BusinessException;
import com.lanvotia.awesomeAdmin.repo.UserRepo;
import com.lanvotia.awesomeAdmin.security.Authority;
import com.lanvotia.awesomeAdmin.security.JwtTokenUtil;
import com.lanvotia.awesomeAdmin.security.JwtUserFactory;
import com.lanvotia.awesomeAdmin.service.sms.SmsService;
import com.lanvotia.awesomeAdmin.service.storage.StorageService;
import com.lanvotia.awesomeAdmin.utils.JpaUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.bean.result.WxMpOAuth2AccessToken;
import me.chanjar.weixin.mp.bean.result.WxMpUser;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.Page;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class UserService {
    /**
     * Every field is injected through the Lombok-generated all-args constructor.
     */
    private UserRepo userRepo;
    private WxMaService wxMaService;
    private WxMpService wxMpService;
    private SmsService smsService;
    private StorageService storageService;
    private JwtTokenUtil jwtTokenUtil;
    private CaptchaService captchaService;

    /**
     * Filtering and paging are both derived from the same PageQuery by JpaUtils.
     */
    public Page<User> all(PageQuery pageQuery) {
        return userRepo.findAll(JpaUtils.toSpecification(pageQuery, User.class), JpaUtils.toPageRequest(pageQuery));
    }

    public User create(UserRegister userRegister) {
        User user = new User();
        BeanUtils.copyProperties(userRegister, user);
        // A null or blank password is left exactly as BeanUtils copied it from the request; only a
        // non-blank one is hashed.
        if (StringUtils.isNotBlank(userRegister.getPassword())) {
            user.setPassword(new BCryptPasswordEncoder().encode(userRegister.getPassword()));
        }
        return userRepo.save(user);
    }

    /**
     * Soft delete: the row is kept with del set to true, and the finders used for login only match
     * rows whose del flag is false. An unknown id throws BusinessException.
     */
    public void del(Long id) {
        User user = userRepo.findById(id).orElseThrow(new BusinessException("用户不存在"));
        user.setDel(true);
        // suffix openId and phone so they can be used again by a new account
        if (StringUtils.isNoneEmpty(user.getOpenId())) {
            user.setOpenId(user.getOpenId() + "###" + RandomStringUtils.randomAlphabetic(8));
        }
        if (StringUtils.isNoneEmpty(user.getPhone())) {
            user.setPhone(user.getPhone() + "###" + RandomStringUtils.randomAlphabetic(8));
        }
        userRepo.save(user);
    }

    public User loginByPhone(String phone) {
        return userRepo.findByPhoneAndDelFalse(phone);
    }

    public User loginMp(String code) throws WxErrorException {
        // The OAuth code is exchanged for an access token, which is then used to fetch the user's
        // profile; the null argument leaves the language to the library default.
        WxMpOAuth2AccessToken accessToken = wxMpService.oauth2getAccessToken(code);
        WxMpUser wxMpUser = wxMpService.oauth2getUserInfo(accessToken, null);

        User user = userRepo.findByOpenIdAndDelFalse(wxMpUser.getOpenId());
        if (user == null) {
            // First login creates the account from the WeChat profile; the saved entity returned
            // by save is not used, so the built instance is returned.
            user = User.builder().username(UUID.randomUUID().toString()).nickname(wxMpUser.getNickname())
                    .avatar(wxMpUser.getHeadImgUrl()).sex(wxMpUser.getSexDesc()).country(wxMpUser.getCountry())
                    .province(wxMpUser.getProvince()).city(wxMpUser.getCity()).openId(wxMpUser.getOpenId())
                    .language(wxMpUser.getLanguage()).authorities(Collections.singleton(Authority.builder().name(
                            "ROLE_USER").build())).build();
            userRepo.save(user);
        }

        return user;
    }

    public User loginMa(String code) {
        try {
            // jsCode2SessionInfo turns the mini-program login code into an openId; a failure comes
            // back as WxErrorException and is rethrown as BusinessException.
            WxMaJscode2SessionResult result = wxMaService.jsCode2SessionInfo(code);
            String openId = result.getOpenid();
            User userInfo = userRepo.findByOpenIdAndDelFalse(openId);
            if (userInfo != null) {
                return userInfo;
            }

            // The nickname is a fixed prefix plus six random letters, and the avatar is a default
            // image until getMaUserInfo replaces it.
            userInfo = User.builder().username(UUID.randomUUID().toString()).nickname("用户" + RandomStringUtils.randomAlphabetic(6))
                    .openId(openId).avatar("https://static.example/image/user.jpg").authorities(
                            Collections.singleton(Authority.builder().name("ROLE_USER").build())).build();
            userInfo = userRepo.save(userInfo);
            return userInfo;

        } catch (WxErrorException e) {
            e.printStackTrace();
            throw new BusinessException("登录失败");
        }
    }

    public User getMaUserInfo(String sessionKey, String rawData, String signature, String encryptedData, String iv) {
        // The signature over rawData is checked with the session key before the encrypted payload
        // is decrypted, so tampered data is refused early.
        if (!wxMaService.getUserService().checkUserInfo(sessionKey, rawData, signature)) {
            throw new BusinessException("获取用户信息失败");
        }
        WxMaUserInfo wxUserInfo = wxMaService.getUserService().getUserInfo(sessionKey, encryptedData, iv);
        User user = userRepo.findByOpenIdAndDelFalse(wxUserInfo.getOpenId());
        // Avatar fallback: the account's current avatar, else the default image; this value
        // survives only if the upload below throws.
        String avatarUrl = user != null && user.getAvatar() != null ? user.getAvatar()
                : "https://static.example/image/user.jpg";
        try {
            // The storage key is the current time to the second plus eight random letters, so two
            // uploads in the same second still get different paths.
            String path = "image/avatar/" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) +
                          RandomStringUtils.randomAlphabetic(8) + ".jpg";
            avatarUrl = storageService.uploadFromUrl(wxUserInfo.getAvatarUrl(), path);
        } catch (Exception e) {
            log.error("获取头像失败", e);
        }
        if (user == null) {
            user = User.builder().username(UUID.randomUUID().toString()).nickname(wxUserInfo.getNickName()).openId(
                    wxUserInfo.getOpenId()).avatar(avatarUrl).sex(wxUserInfo.getGender()).country(wxUserInfo.getCountry())
                    .province(wxUserInfo.getProvince()).city(wxUserInfo.getCity()).authorities(Collections.singleton(
                            Authority.builder().name("ROLE_USER").build())).build();
            user = userRepo.save(user);
        } else {
            // An existing user's profile is overwritten on every call. If the upload failed, the
            // avatar stays as it was.
            user.setAvatar(avatarUrl);
            user.setNickname(wxUserInfo.getNickName());
            user.setSex(wxUserInfo.getGender());
            user.setCountry(wxUserInfo.getCountry());
            user.setProvince(wxUserInfo.getProvince());
            user.setCity(wxUserInfo.getCity());
            user = userRepo.save(user);
        }
        return user;
    }

    /**
     * Hashes the new password, saves it, and returns a JWT built from the saved user so the caller
     * can continue with the new credentials.
     */
    public String setPassword(Long userId, String password) {
        User user = userRepo.findById(userId).orElseThrow(new BusinessException("用户不存在"));
        user.setPassword(new BCryptPasswordEncoder().encode(password));
        user = userRepo.save(user);
        return jwtTokenUtil.generateToken(JwtUserFactory.create(user));
    }

    public String setPassword(Long userId, String key, String code, String password) {
        // A wrong captcha throws BusinessException before the password is touched.
        if (!captchaService.verify(key, code)) {
            throw new BusinessException("验证码错误");
        }
        return setPassword(userId, password);
    }
}
