/*
 * Drives the SMS verify flow, the OSS upload, the district sync and a map query against the stub
 * servers that the base class starts. The SMS tests read the sent code back from the stub's outbox
 * page. The upload test fetches the stored bytes from the returned URL, and the district test
 * checks rows both through the repository and through the query endpoint. JUnit makes a new
 * instance for each test method, so each test draws its own phone and one test's throttling does
 * not reach another.
 */
package com.lanvotia.awesomeAdmin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.matchesPattern;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.lanvotia.awesomeAdmin.enums.AuthorityName;
import com.lanvotia.awesomeAdmin.repo.DistrictRepo;
import com.lanvotia.awesomeAdmin.utils.qqmap.QQMapUtil;

import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

class AliyunMapTest extends StubTestBase {
    @Autowired private DistrictRepo districtRepo;
    /**
     * Eleven digits starting 139: nextInt gives 0 to 89,999,998, so the suffix runs from
     * 10,000,000 to 99,999,998, and a draw of 0 gives 13910000000.
     */
    private final String phone = "139" + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999));

    private ResultActions send(String phone) throws Exception {
        return mvc.perform(get("/sms/sendVerify").param("phone", phone));
    }

    private ResultActions verify(String code) throws Exception {
        return mvc.perform(get("/sms/verify").param("phone", phone).param("code", code));
    }

    @Test
    void smsSendThrottleAndVerifyOnce() throws Exception {
        send(phone).andExpect(status().isOk());
        // The outbox page lists sent messages; the pattern finds the entry for this phone and
        // captures its four-digit code as group 1.
        Matcher code = Pattern.compile(phone + " .*\"code\":\"(\\d{4})\"")
                .matcher(new String(new URL("http://localhost/outbox").openStream().readAllBytes(), UTF_8));
        assertTrue(code.find());
        // A second send for the same phone is refused with a wait message that carries a seconds
        // count, and a five-digit number is rejected as malformed.
        send(phone).andExpect(jsonPath("$.error", matchesPattern("请\\d+秒后再试")));
        send("12345").andExpect(jsonPath("$.error").value("请输入正确的手机号"));
        verify(code.group(1)).andExpect(status().isOk());
        // Reusing a code that has already verified fails, so a code is good for one successful
        // check.
        verify(code.group(1)).andExpect(jsonPath("$.error").value("验证码错误"));
    }

    @Test
    void smsWrongCodeFails() throws Exception {
        send(phone).andExpect(status().isOk());
        verify("wrong").andExpect(jsonPath("$.error").value("验证码错误"));
    }

    @Test
    void uploadFileGoesToOss() throws Exception {
        byte[] bytes = UUID.randomUUID().toString().getBytes();
        String url = mvc.perform(multipart("/upload/file").file(new MockMultipartFile("file", "a.txt", "text/plain", bytes))
                .header("Authorization", bearer(newUser(AuthorityName.ROLE_USER)))).andReturn().getResponse().getContentAsString();
        // With the aliyun provider the result is a full URL on the OSS domain, with this
        // text/plain file under a text folder; reading it back proves the stored bytes match.
        assertTrue(url.startsWith(ossDomain + "/text/"));
        assertArrayEquals(bytes, new URL(url).openStream().readAllBytes());
    }

    @Test
    void syncFillsTableAndGetAnswersLevels() throws Exception {
        String admin = bearer(newUser(AuthorityName.ROLE_ADMIN));
        mvc.perform(post("/district/sync").header("Authorization", admin)).andExpect(status().isOk());
        var street = districtRepo.findById(33010602L).orElseThrow();
        assertEquals(List.of("西溪街道", "0571", 30.27521), List.of(street.getName(), street.getCityCode(), street.getLat()));
        var province = districtRepo.findById(330000L).orElseThrow();
        assertTrue(province.getCityCount() == 2 && province.getChildCount() == 2 && province.getCityCode() == null);
        // The province entity was loaded before this second sync, so comparing its createdAt with
        // a fresh load shows the sync updated the row rather than recreating it.
        mvc.perform(post("/district/sync").header("Authorization", admin)).andExpect(status().isOk());
        assertNotNull(province.getCreatedAt());
        assertEquals(province.getCreatedAt(), districtRepo.findById(330000L).orElseThrow().getCreatedAt());
        mvc.perform(get("/district").param("level", "PROVINCE").header("Authorization", admin))
                .andExpect(jsonPath("$[*].name", containsInAnyOrder("浙江省", "江苏省")));
        // With maxLevel CITY the two cities under the province come back, and each is marked as a
        // leaf.
        mvc.perform(get("/district").param("parent", "330000").param("maxLevel", "CITY").header("Authorization", admin))
                .andExpect(jsonPath("$[*].name", containsInAnyOrder("杭州市", "宁波市")))
                .andExpect(jsonPath("$[*].leaf", contains(true, true)));
    }

    @Test
    void qqMapListsProvinces() {
        // The district query answers with the provinces in its first result list, and the test
        // asserts their exact order.
        assertEquals(List.of("浙江省", "江苏省"), QQMapUtil.queryDistrict().getResult().get(0).stream()
                .map(item -> item.getString("fullname")).collect(Collectors.toList()));
    }
}
