/*
 * Integration tests that drive the account endpoints through MockMvc. They cover registration,
 * sign-in by password, admin and phone, user management by an admin, refusal of admin calls to
 * ordinary users, and password change guarded by a captcha. mvc, newUser, bearer and json are
 * inherited from WebTestBase. Each test makes its own users with nanoTime-based names so they do
 * not clash with existing rows.
 */
package com.lanvotia.awesomeAdmin;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.excel.EasyExcel;
import com.lanvotia.awesomeAdmin.domain.User;
import com.lanvotia.awesomeAdmin.enums.AuthorityName;
import com.lanvotia.awesomeAdmin.repo.UserRepo;
import com.lanvotia.awesomeAdmin.service.CaptchaService;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.ehcache.UserManagedCache;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.ResultActions;

class AccountTest extends WebTestBase {
    /**
     * Its private captchaCache is read by reflection to learn the expected code.
     */
    @Autowired private CaptchaService captchaService;
    @Autowired private UserRepo userRepo;

    /**
     * Sends the username and password as form parameters; the login paths answer with the token as
     * the plain body.
     */
    private ResultActions login(String path, String username, String password) throws Exception {
        return mvc.perform(post(path).param("username", username).param("password", password));
    }

    @Test
    void registeredUserLogsInAndSeesHimself() throws Exception {
        // nanoTime makes the name unique, since username is a unique column.
        String name = "r" + System.nanoTime();
        // Registration answers with the saved user, and that answer must not contain the password.
        mvc.perform(post("/user/register").param("username", name).param("password", "secret"))
                .andExpect(jsonPath("$.password").doesNotExist());
        // A second registration under the same name is refused with a server error.
        mvc.perform(post("/user/register").param("username", name).param("password", "other"))
                .andExpect(status().isInternalServerError());
        // The login body is the raw token and is used as-is after "Bearer ".
        String token = login("/auth/login", name, "secret").andReturn().getResponse().getContentAsString();
        mvc.perform(get("/user/my").header("Authorization", "Bearer " + token))
                .andExpect(jsonPath("$.username").value(name));
        // A wrong password gives 401 with a JSON error message.
        login("/auth/login", name, "wrong").andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.error").value("用户名或密码错误"));
        // The new user is refused on the admin login even with the right password.
        login("/auth/loginAdmin", name, "secret").andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.error").value("禁止登录"));
    }

    @Test
    void adminManagesUsers() throws Exception {
        User admin = newUser(AuthorityName.ROLE_ADMIN);
        String auth = bearer(admin);
        // The admin made by newUser signs in on the admin path with "secret".
        login("/auth/loginAdmin", admin.getUsername(), "secret").andExpect(status().isOk());
        mvc.perform(get("/user/myAdmin").header("Authorization", auth)).andExpect(jsonPath("$.id").value(admin.getId()));
        String name = "c" + System.nanoTime();
        // createdBy is filled by auditing from the caller, as nickname(id).
        Integer id = json(mvc.perform(post("/user/create").header("Authorization", auth)
                .contentType(MediaType.APPLICATION_JSON)
                .content("{\"username\":\"" + name + "\",\"password\":\"pw\",\"authorities\":[{\"name\":\"ROLE_USER\"}]}"))
                .andExpect(jsonPath("$.createdBy").value(admin.getNickname() + "(" + admin.getId() + ")")), "$.id");
        login("/auth/login", name, "pw").andExpect(status().isOk());
        // Saving only id and nickname keeps the other stored fields, such as username: a partial
        // update.
        mvc.perform(post("/user/save").header("Authorization", auth).contentType(MediaType.APPLICATION_JSON)
                .content("{\"id\":" + id + ",\"nickname\":\"新名字\"}"))
                .andExpect(jsonPath("$.username").value(name)).andExpect(jsonPath("$.nickname").value("新名字"));
        // Searches with the first 8 characters of the name, sorted by the "prop,desc" form of
        // PageQuery.
        mvc.perform(post("/user/all").header("Authorization", auth).contentType(MediaType.APPLICATION_JSON)
                .content("{\"search\":\"" + name.substring(0, 8) + "\",\"sort\":\"id,desc\"}"))
                .andExpect(jsonPath("$.content[*].username", hasItem(name)));
        mvc.perform(get("/user/get/" + id).header("Authorization", auth)).andExpect(jsonPath("$.username").value(name));
        // The admin sets another user's password without knowing the old one.
        mvc.perform(post("/user/setPasswordAdmin").header("Authorization", auth).param("userId", "" + id)
                .param("password", "pw2")).andExpect(status().isOk());
        login("/auth/login", name, "pw2").andExpect(status().isOk());
        // The admin can get a token for another user, and /user/my with that token answers as that
        // user.
        String token = mvc.perform(get("/user/getToken/" + id).header("Authorization", auth))
                .andReturn().getResponse().getContentAsString();
        mvc.perform(get("/user/my").header("Authorization", "Bearer " + token)).andExpect(jsonPath("$.id").value(id));
        // size=1000 lets the export hold many users.
        byte[] xlsx = mvc.perform(get("/user/excel").header("Authorization", auth).param("size", "1000"))
                .andReturn().getResponse().getContentAsByteArray();
        List<Object> rows = EasyExcel.read(new ByteArrayInputStream(xlsx)).sheet().doReadSync();
        // doReadSync skips the header row by default, so at least two rows means both the admin
        // and the new user were exported.
        assertThat(rows).hasSizeGreaterThanOrEqualTo(2);
        mvc.perform(post("/user/del/" + id).header("Authorization", auth)).andExpect(status().isOk());
        // After deletion the user can no longer log in, because sign-in finds only users not
        // marked deleted.
        login("/auth/login", name, "pw2").andExpect(status().isUnauthorized());
        mvc.perform(get("/authority/all").header("Authorization", auth))
                .andExpect(jsonPath("$[*].name", hasItem("ROLE_USER")));
        // Saving an existing authority name returns that authority.
        mvc.perform(post("/authority/save").header("Authorization", auth).param("name", "ROLE_ADMIN"))
                .andExpect(jsonPath("$.name").value("ROLE_ADMIN"));
    }

    @Test
    void userCallsNoAdminJob() throws Exception {
        String user = bearer(newUser(AuthorityName.ROLE_USER));
        // Admin-only calls made with a ROLE_USER token are refused with a server error status.
        mvc.perform(get("/user/myAdmin").header("Authorization", user)).andExpect(status().isInternalServerError());
        mvc.perform(get("/user/excel").header("Authorization", user)).andExpect(status().isInternalServerError());
        mvc.perform(post("/menu/authority/ROLE_USER/save").header("Authorization", user)
                .contentType(MediaType.APPLICATION_JSON).content("[]")).andExpect(status().isInternalServerError());
        // A request with no token gets 401 from the entry point set in WebSecurityConfig.
        mvc.perform(get("/user/my")).andExpect(status().isUnauthorized());
    }

    @Test
    void phoneLoginFindsUserByPhone() throws Exception {
        User user = newUser(AuthorityName.ROLE_USER);
        // The first 11 digits of nanoTime serve as a phone number unlikely to be taken already.
        String phone = ("" + System.nanoTime()).substring(0, 11);
        user.setPhone(phone);
        userRepo.save(user);
        // Phone login is sent with no code here, and the answer body is the token.
        String token = mvc.perform(post("/auth/phoneLogin").param("phone", phone))
                .andReturn().getResponse().getContentAsString();
        mvc.perform(get("/user/my").header("Authorization", "Bearer " + token)).andExpect(jsonPath("$.id").value(user.getId()));
        // An unknown phone gives 401 with an error message.
        mvc.perform(post("/auth/phoneLogin").param("phone", "0")).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.error").value("登陆错误"));
    }

    @Test
    void changePasswordNeedsTheCaptchaCode() throws Exception {
        User user = newUser(AuthorityName.ROLE_USER);
        // Gets a fresh captcha key; the code itself is only in the image, so the test reads it
        // from the service's cache.
        String key = json(mvc.perform(get("/captcha/get")), "$.key");
        mvc.perform(post("/user/changePassword").header("Authorization", bearer(user)).param("password", "new")
                .param("key", key).param("code", "wrong")).andExpect(jsonPath("$.error").value("验证码错误"));
        UserManagedCache<String, String> cache =
                (UserManagedCache<String, String>) ReflectionTestUtils.getField(captchaService, "captchaCache");
        // The cache maps each captcha key to its expected code.
        String code = cache.get(key);
        mvc.perform(post("/user/changePassword").header("Authorization", bearer(user)).param("password", "new")
                .param("key", key).param("code", code)).andExpect(status().isOk());
        login("/auth/login", user.getUsername(), "new").andExpect(status().isOk());
        // Using the same key and code a second time fails, so each captcha code works only once.
        mvc.perform(post("/user/changePassword").header("Authorization", bearer(user)).param("password", "again")
                .param("key", key).param("code", code)).andExpect(jsonPath("$.error").value("验证码错误"));
    }
}
