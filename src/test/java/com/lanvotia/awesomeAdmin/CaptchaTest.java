package com.lanvotia.awesomeAdmin;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.hamcrest.Matchers.startsWith;

import org.junit.jupiter.api.Test;

class CaptchaTest extends WebTestBase {
    @Test
    void getGivesKeyAndPngAndWrongCodeFails() throws Exception {
        String key = com.jayway.jsonpath.JsonPath.read(mvc.perform(get("/captcha/get"))
                .andExpect(jsonPath("$.image", startsWith("data:image/png;base64,")))
                .andReturn().getResponse().getContentAsString(), "$.key");
        mvc.perform(get("/captcha/verify").param("key", key).param("code", "wrong"))
                .andExpect(content().string("false"));
    }
}
