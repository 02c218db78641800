/*
 * Contract for sending a phone verification code and checking it; SmsVerifyException is its own
 * Supplier, so one instance can be passed straight to Optional.orElseThrow.
 */
package com.lanvotia.awesomeAdmin.service.sms;

import java.util.function.Supplier;

public interface SmsService {
    String sendVerify(String phone);

    void verify(String phone, String code) throws SmsVerifyException;

    class SmsVerifyException extends Exception implements Supplier<SmsVerifyException> {
        public SmsVerifyException(String msg) {
            super(msg);
        }

        @Override
        public SmsVerifyException get() {
            return this;
        }
    }
}
