/*
 * Gives each test class a full application context with MockMvc, plus helpers to create users,
 * sign a bearer token for them and read values out of JSON responses. Tests build their own users,
 * so they never rely on existing accounts.
 */
package com.lanvotia.awesomeAdmin;

import com.jayway.jsonpath.JsonPath;
import com.lanvotia.awesomeAdmin.domain.User;
import com.lanvotia.awesomeAdmin.dto.UserRegister;
import com.lanvotia.awesomeAdmin.enums.AuthorityName;
import com.lanvotia.awesomeAdmin.security.Authority;
import com.lanvotia.awesomeAdmin.security.JwtTokenUtil;
import com.lanvotia.awesomeAdmin.security.JwtUserFactory;
import com.lanvotia.awesomeAdmin.service.UserService;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The whole program against its own MariaDB database, driven through MockMvc.
 */
@SpringBootTest(properties = {"DB_NAME=awesome_admin_test", "storage.local_path=target/test-files"})
@AutoConfigureMockMvc
public abstract class WebTestBase {
    @Autowired protected MockMvc mvc;
    @Autowired protected UserService userService;
    @Autowired protected JwtTokenUtil jwtTokenUtil;

    /**
     * A new user with a unique name, password "secret" and the given roles.
     */
    protected User newUser(AuthorityName... roles) {
        // nanoTime keeps names distinct across calls; with no roles, an empty authority set is
        // passed.
        String name = "u" + System.nanoTime();
        return userService.create(UserRegister.builder().username(name).nickname(name).password("secret")
                .authorities(Arrays.stream(roles).map(Authority::get).collect(Collectors.toSet())).build());
    }

    protected String bearer(User user) {
        // The token is made for the given user directly, with no login request.
        return "Bearer " + jwtTokenUtil.generateToken(JwtUserFactory.create(user));
    }

    protected static <T> T json(ResultActions result, String path) throws Exception {
        // The caller's target type decides T; JsonPath returns small integers as Integer, so
        // "$.id" reads into an Integer, and a mismatched type fails with a ClassCastException at
        // the caller.
        return JsonPath.read(result.andReturn().getResponse().getContentAsString(), path);
    }
}
