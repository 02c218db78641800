/*
 * Sends four-digit SMS verification codes through the Aliyun SMS API and checks them against
 * SmsRecord rows. sendVerify refuses a new code within one minute of the last live one, then calls
 * the API, expires earlier records for the phone and stores the new code for five minutes under a
 * random session id. verify finds the newest live record for the phone and marks it expired
 * whether or not the code matches, so each code can be tried once.
 */
package com.lanvotia.awesomeAdmin.service.sms;

import com.aliyuncs.CommonRequest;
import com.aliyuncs.CommonResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.lanvotia.awesomeAdmin.domain.SmsRecord;
import com.lanvotia.awesomeAdmin.exception.BusinessException;
import com.lanvotia.awesomeAdmin.repo.SmsRecordRepo;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.configurationprocessor.json.JSONException;
import org.springframework.boot.configurationprocessor.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class AliSmsService implements SmsService {
    @Value("${aliyun.access-key-id}")
    private String accessKeyId;
    @Value("${aliyun.access-key-secret}")
    private String accessKeySecret;

    @Autowired
    private SmsRecordRepo smsRecordRepo;

    @Override
    public String sendVerify(String phone) {
        // Only a record that is still live counts for the one-minute cooldown; an expired or used
        // code does not block a new send.
        smsRecordRepo.findLastByPhoneAndExpiresAtAfterAndExpiredFalse(phone, LocalDateTime.now())
                .ifPresent(record -> {
                    if (record.getCreatedAt().plusMinutes(1).isAfter(LocalDateTime.now())) {
                        // Seconds left until the cooldown ends, rounded up by one; both times use
                        // the same UTC conversion, so the offset cancels. Example: created at
                        // 10:00:00, now 10:00:20 gives 60 - 20 + 1 = 41.
                        long sec = record.getCreatedAt().plusMinutes(1).toInstant(ZoneOffset.UTC).getEpochSecond()
                                - LocalDateTime.now().toInstant(ZoneOffset.UTC).getEpochSecond() + 1;
                        throw new BusinessException("请" + sec + "秒后再试");
                    }
                });
        // nextInt(10000) gives 0 to 9999, padded to four digits, so 7 becomes "0007".
        String code = String.format("%04d", new SecureRandom().nextInt(10000));
        DefaultProfile profile = DefaultProfile.getProfile("cn-hangzhou", accessKeyId, accessKeySecret);
        IAcsClient client = new DefaultAcsClient(profile);
        CommonRequest request = new CommonRequest();
        request.setMethod(MethodType.POST);
        request.setDomain("dysmsapi.aliyuncs.com");
        request.setVersion("2017-05-25");
        request.setAction("SendSms");
        request.putQueryParameter("PhoneNumbers", phone);
        request.putQueryParameter("SignName", "示例签名");
        request.putQueryParameter("TemplateCode", "SMS_175485688");
        request.putQueryParameter("TemplateParam", "{\"code\":\"" + code + "\"}");
        try {
            CommonResponse response = client.getCommonResponse(request);
            // A non-200 HTTP status and a "Code" other than OK in the JSON body are both treated
            // as a failed send, and no record is stored.
            if (response.getHttpStatus() != 200) {
                throw new BusinessException("发送失败，请稍后再试", response.getHttpStatus() + "," + response.getData());
            }
            log.info("send sms response {}", response.getData());
            JSONObject jsonObject = new JSONObject(response.getData());
            if (!"ok".equalsIgnoreCase(jsonObject.getString("Code"))) {
                throw new BusinessException("发送失败，请稍后再试", jsonObject.getString("Message"));
            }
            // Earlier codes for this phone are expired only after the send succeeded, so a failed
            // send leaves the previous code usable.
            smsRecordRepo.expire(phone);
            // The session id is ten random letters, with no digits.
            String sessionId = RandomStringUtils.random(10, 0, 0, true, false, null, new SecureRandom());
            smsRecordRepo.save(SmsRecord.builder()
                    .sessionId(sessionId)
                    .phone(phone)
                    .code(code)
                    .expiresAt(LocalDateTime.now().plusMinutes(5))
                    .expired(false)
                    .build());
            return sessionId;
        } catch (ClientException | JSONException e) {
            e.printStackTrace();
            throw new BusinessException("发送失败，请稍后再试", e.getMessage());
        }

    }

    @Override
    public void verify(String phone, String code) throws SmsVerifyException {
        // The record must exist, belong to this phone, be unexpired and be unused; otherwise
        // SmsVerifyException is thrown.
        SmsRecord smsRecord = smsRecordRepo.findLastByPhoneAndExpiresAtAfterAndExpiredFalse(phone, LocalDateTime.now())
                .orElseThrow(new SmsVerifyException("验证码错误"));

        // A wrong code still burns the record, so the user has to request a new code.
        if (!smsRecord.getCode().equalsIgnoreCase(code)) {
            smsRecord.setExpired(true);
            smsRecordRepo.save(smsRecord);
            throw new BusinessException("验证码错误");
        }

        // A correct code is consumed as well, so it cannot be replayed.
        smsRecord.setExpired(true);
        smsRecordRepo.save(smsRecord);
    }
}
