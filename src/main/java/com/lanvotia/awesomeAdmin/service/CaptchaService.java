/*
 * Issues image captchas and checks answers against an in-memory cache held by this service
 * instance. gen stores the lowercased answer under a fresh random key and returns that key with a
 * Base64 image. verify later looks the key up.
 */
package com.lanvotia.awesomeAdmin.service;

import com.lanvotia.awesomeAdmin.dto.Captcha;
import com.wf.captcha.SpecCaptcha;

import java.awt.FontFormatException;
import java.io.IOException;
import java.time.Duration;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.ehcache.UserManagedCache;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.UserManagedCacheBuilder;
import org.springframework.stereotype.Service;

@Service
public class CaptchaService {
    /**
     * Entries expire ten minutes after insertion, so an unanswered or wrongly answered captcha
     * stays in the cache until then. build(true) initializes the cache so it is usable
     * immediately.
     */
    private final UserManagedCache<String, String> captchaCache =
            UserManagedCacheBuilder.newUserManagedCacheBuilder(String.class, String.class)
                    .withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofMinutes(10)))
                    .build(true);

    public Captcha gen() throws IOException, FontFormatException {
        String key = UUID.randomUUID().toString();
        SpecCaptcha specCaptcha = new SpecCaptcha(180, 64, 5);
        specCaptcha.setFont(6, 48);
        String code = specCaptcha.text().toLowerCase();
        String image = specCaptcha.toBase64();
        captchaCache.put(key, code);
        return new Captcha(key, image);
    }

    public boolean verify(String key, String code) {
        if (StringUtils.isBlank(key) || StringUtils.isBlank(code)) {
            return false;
        }
        // The stored answer is also lowercase, so the comparison ignores case.
        code = code.toLowerCase();
        boolean verify = false;
        String trueCode = captchaCache.get(key);
        if (StringUtils.isNotBlank(trueCode) && trueCode.equals(code)) {
            verify = true;
            // Removing the entry only on success makes a solved captcha single-use, while a wrong
            // guess leaves the key open for retries until it expires.
            captchaCache.remove(key);
        }
        return verify;
    }
}
