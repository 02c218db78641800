/*
 * Fetches a captcha and checks that the image comes as a PNG data URL, then checks that verifying
 * the returned key with a wrong code answers the plain body false.
 */
package com.lanvotia.awesomeAdmin;

import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;

class CaptchaTest extends WebTestBase {
    @Test
    void getGivesKeyAndPngAndWrongCodeFails() throws Exception {
        String key = json(mvc.perform(get("/captcha/get"))
                .andExpect(jsonPath("$.image", startsWith("data:image/png;base64,"))), "$.key");
        mvc.perform(get("/captcha/verify").param("key", key).param("code", "wrong"))
                .andExpect(content().string("false"));
    }
}
