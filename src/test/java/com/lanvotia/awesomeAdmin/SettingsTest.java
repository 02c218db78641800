/*
 * Covers config storage with typed reads, a generated CRUD entity with merge, soft delete and
 * range filters, file uploads to local storage, and the two shapes of error output. Each test
 * makes its own user and unique name prefix so that rows from other runs do not match its
 * searches. Exports are checked by downloading the workbook and reading it back into rows.
 */
package com.lanvotia.awesomeAdmin;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.excel.EasyExcel;
import com.lanvotia.awesomeAdmin.enums.AuthorityName;
import com.lanvotia.awesomeAdmin.exception.BusinessException;
import com.lanvotia.awesomeAdmin.service.SysConfigService;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

class SettingsTest extends WebTestBase {
    @Autowired private SysConfigService sysConfigService;

    private List<Map<Integer, String>> excel(String path, String auth) throws Exception {
        // Requests size 1000 and parses the first sheet synchronously; each row maps a column
        // index to its cell text.
        byte[] xlsx = mvc.perform(get(path).header("Authorization", auth).param("size", "1000"))
                .andReturn().getResponse().getContentAsByteArray();
        return EasyExcel.read(new ByteArrayInputStream(xlsx)).sheet().doReadSync();
    }

    @Test
    void sysConfigIsSavedReadAndDeleted() throws Exception {
        String admin = bearer(newUser(AuthorityName.ROLE_ADMIN));
        String p = "p" + System.nanoTime();
        // rate is saved twice, yet the listing below shows four names, so a repeated name does not
        // add a row.
        String[][] configs = {{"rate", "0.5"}, {"open", "09:30"}, {"flag", "1"}, {"count", "3"}, {"rate", "0.5"}};
        for (String[] config : configs) {
            mvc.perform(post("/sysConfig/save").header("Authorization", admin).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"name\":\"" + p + config[0] + "\",\"value\":\"" + config[1] + "\"}"))
                    .andExpect(status().isOk());
        }
        assertThat(sysConfigService.getBigDecimal(p + "rate")).isEqualByComparingTo("0.5");
        assertThat(sysConfigService.getTime(p + "open")).isEqualTo(LocalTime.of(9, 30));
        // The stored text 1 reads as true.
        assertThat(sysConfigService.getBoolean(p + "flag")).isTrue();
        assertThat(sysConfigService.getInt(p + "count")).isEqualTo(3);
        // A missing name reads as zero from getBigDecimal, but it makes getInt throw a
        // BusinessException whose error field holds the not-found message.
        assertThat(sysConfigService.getBigDecimal(p + "none")).isEqualTo(BigDecimal.ZERO);
        assertThatThrownBy(() -> sysConfigService.getInt(p + "none")).isInstanceOf(BusinessException.class)
                .extracting("error").isEqualTo("配置不存在");
        mvc.perform(get("/sysConfig/get/" + p + "rate").header("Authorization", admin)).andExpect(jsonPath("$.value").value("0.5"));
        // Descending by name gives rate, open, flag, count, since r > o > f > c after the shared
        // prefix.
        mvc.perform(post("/sysConfig/all").header("Authorization", admin).contentType(MediaType.APPLICATION_JSON)
                .content("{\"search\":\"" + p + "\",\"sort\":\"name,desc\"}"))
                .andExpect(jsonPath("$.content[*].name", contains(p + "rate", p + "open", p + "flag", p + "count")));
        assertThat(excel("/sysConfig/excel", admin)).extracting(row -> row.get(0)).contains(p + "open");
        // An export whose search matches nothing still answers 200.
        mvc.perform(get("/sysConfig/excel").header("Authorization", admin).param("search", p + "none"))
                .andExpect(status().isOk());
        // A delete by a ROLE_USER leaves the config in place, as the next read shows; only the
        // admin delete removes it.
        mvc.perform(post("/sysConfig/del/" + p + "rate").header("Authorization", bearer(newUser(AuthorityName.ROLE_USER))));
        mvc.perform(get("/sysConfig/get/" + p + "rate").header("Authorization", admin)).andExpect(jsonPath("$.value").value("0.5"));
        mvc.perform(post("/sysConfig/del/" + p + "rate").header("Authorization", admin));
        mvc.perform(get("/sysConfig/get/" + p + "rate").header("Authorization", admin)).andExpect(jsonPath("$.error").value("无记录"));
    }

    @Test
    void testClassCrudMergesFiltersAndExports() throws Exception {
        String auth = bearer(newUser(AuthorityName.ROLE_USER));
        Integer id = json(mvc.perform(post("/testClass/save").header("Authorization", auth).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"样例\",\"amount\":3,\"day\":\"2026-01-02\"}")), "$.id");
        // Saving with only id and amount merges into the stored row: name and day keep their
        // values while amount becomes 5.
        mvc.perform(post("/testClass/save").header("Authorization", auth).contentType(MediaType.APPLICATION_JSON)
                .content("{\"id\":" + id + ",\"amount\":5}"));
        mvc.perform(get("/testClass/get/" + id).header("Authorization", auth))
                .andExpect(jsonPath("$.name").value("样例")).andExpect(jsonPath("$.amount").value(5));
        mvc.perform(post("/testClass/del/" + id).header("Authorization", auth));
        String today = LocalDate.now().toString();
        String tomorrow = LocalDate.now().plusDays(1).toString();
        String[] ranges = {"\"createdAt\":[\"" + today + " 00:00:00\",\"" + tomorrow + " 00:00:00\"],\"day\":[\"2026-01-01\",\"2026-01-02\"]",
            "\"createdAt\":[\"" + tomorrow + " 00:00:00\",\"" + tomorrow + " 23:00:00\"]", "\"day\":[\"2026-01-03\",\"2026-02-01\"]"};
        // the first range holds the row; the others start after it
        for (int i = 0; i < ranges.length; i++) {
            // Searching by the id with del true still finds the row after its soft delete;
            // createdAt and day each take a two-element range.
            mvc.perform(post("/testClass/all").header("Authorization", auth).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"search\":\"" + id + "\",\"query\":{\"del\":true," + ranges[i] + "}}"))
                    .andExpect(jsonPath("$.totalElements").value(i == 0 ? 1 : 0));
        }
        // Column index 2 of the export holds the day value.
        assertThat(excel("/testClass/excel", auth)).extracting(row -> row.get(2)).contains("2026-01-02");
    }

    @Test
    void uploadedFilesAreServedBack() throws Exception {
        String auth = bearer(newUser(AuthorityName.ROLE_USER));
        byte[] bytes = "你好".getBytes();
        // Here the provider is not set to aliyun, so the result is a relative path under files/
        // that a plain GET serves back.
        String path = mvc.perform(multipart("/upload/file").file(new MockMultipartFile("file", "a.txt", "text/plain", bytes))
                .header("Authorization", auth)).andReturn().getResponse().getContentAsString();
        assertThat(path).startsWith("files/text/");
        mvc.perform(get("/" + path)).andExpect(content().bytes(bytes));
        // A base64 data URL is decoded and stored the same way as a multipart file.
        path = mvc.perform(post("/upload/base64").header("Authorization", auth)
                .param("base64", "data:text/plain;base64," + Base64.getEncoder().encodeToString(bytes)))
                .andReturn().getResponse().getContentAsString();
        mvc.perform(get("/" + path)).andExpect(content().bytes(bytes));
        // An explicit path param fixes the stored location, giving files/doc/a.txt.
        mvc.perform(multipart("/upload/file").file(new MockMultipartFile("file", "a.txt", "text/plain", bytes))
                .param("path", "doc/a.txt").header("Authorization", auth)).andExpect(content().string("files/doc/a.txt"));
        mvc.perform(get("/files/doc/a.txt")).andExpect(content().bytes(bytes));
    }

    @Test
    void errorsComeAsJsonOrAsThePage() throws Exception {
        String admin = bearer(newUser(AuthorityName.ROLE_ADMIN));
        // NONE names no AuthorityName constant, so the lookup fails with a 500 whose JSON carries
        // code -1 and a message naming the value.
        mvc.perform(get("/menu/authority/NONE/get").header("Authorization", admin))
                .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.code").value(-1))
                .andExpect(jsonPath("$.error", containsString("NONE")));
        // Asking for HTML renders the commons/500 view instead; the message shows line breaks as
        // <br> and the & HTML-escaped.
        mvc.perform(get("/menu/authority/R&D/get").header("Authorization", admin).accept(MediaType.TEXT_HTML))
                .andExpect(view().name("commons/500")).andExpect(content().string(containsString("<br>")))
                .andExpect(content().string(containsString("AuthorityName.R&amp;D")));
    }
}
