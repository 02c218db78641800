/*
 * Thin HTTP front for CaptchaService under /captcha. /get returns a newly generated Captcha, and
 * /verify checks a submitted code against the captcha identified by key. IOException and
 * FontFormatException from generation propagate to the caller.
 */
package com.lanvotia.awesomeAdmin.web;

import com.lanvotia.awesomeAdmin.dto.Captcha;
import com.lanvotia.awesomeAdmin.service.CaptchaService;

import java.awt.FontFormatException;
import java.io.IOException;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/captcha")
public class CaptchaController {
    private final CaptchaService captchaService;


    @GetMapping("/get")
    public Captcha get() throws IOException, FontFormatException {
        return captchaService.gen();
    }

    @GetMapping("/verify")
    public boolean verify(@RequestParam String key, @RequestParam String code) {
        return captchaService.verify(key, code);
    }

    public CaptchaController(final CaptchaService captchaService) {
        this.captchaService = captchaService;
    }
}
