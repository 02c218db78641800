/*
 * Exposes SMS verification under /sms: a phone number is format-checked before SmsService sends a
 * code, and a later call hands the phone and code to SmsService.verify, whose SmsVerifyException
 * propagates unchanged.
 */
package com.lanvotia.awesomeAdmin.web;

import com.lanvotia.awesomeAdmin.exception.BusinessException;
import com.lanvotia.awesomeAdmin.service.sms.SmsService;

import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sms")
@AllArgsConstructor
public class SmsController {
    private SmsService smsService;

    @GetMapping("/sendVerify")
    public String sendVerify(@RequestParam String phone) {
        // Accepts exactly 11 digits, a 1 followed by 3–9: 13900000000 passes, 12900000000 fails.
        if (!Pattern.matches("^1[3-9]\\d{9}$", phone)) {
            throw new BusinessException("请输入正确的手机号");
        }
        return smsService.sendVerify(phone);
    }

    @GetMapping("/verify")
    public void verify(@RequestParam String phone, @RequestParam String code) throws SmsService.SmsVerifyException {
        smsService.verify(phone, code);
    }
}
