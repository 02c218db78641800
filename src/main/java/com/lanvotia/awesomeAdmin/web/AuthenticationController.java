/*
 * Exposes login endpoints under /auth, each ending in a JWT string signed by JwtTokenUtil.
 * Username and password logins go through the private authenticate helper, which delegates to
 * Spring's AuthenticationManager; the admin variant then also requires the ROLE_ADMIN authority.
 * The phone, mp and ma logins resolve the user through UserService instead, build a JwtUser with
 * JwtUserFactory, and log any failure before wrapping it in the project's AuthenticationException.
 * Every failure path surfaces as that exception with a short message.
 */
package com.lanvotia.awesomeAdmin.web;

import com.lanvotia.awesomeAdmin.domain.User;
import com.lanvotia.awesomeAdmin.enums.AuthorityName;
import com.lanvotia.awesomeAdmin.exception.AuthenticationException;
import com.lanvotia.awesomeAdmin.security.JwtTokenUtil;
import com.lanvotia.awesomeAdmin.security.JwtUser;
import com.lanvotia.awesomeAdmin.security.JwtUserFactory;
import com.lanvotia.awesomeAdmin.service.UserService;

import io.swagger.annotations.ApiOperation;

import java.util.Objects;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/auth")
@AllArgsConstructor
public class AuthenticationController {
    private static final Logger log = LoggerFactory.getLogger(AuthenticationController.class);
    /**
     * Both collaborators are injected through the Lombok all-args constructor: the manager checks
     * credentials and the util signs tokens.
     */
    private final AuthenticationManager authenticationManager;
    private final JwtTokenUtil jwtTokenUtil;
    private final UserService userService;


    @PostMapping("/login")
    public String loginByUserPwd(String username, String password, Integer expiration) {
        Authentication authentication = authenticate(username, password);

        // The cast means the configured authentication provider must return JwtUser principals;
        // any other principal type fails here with ClassCastException.
        final JwtUser jwtUser = (JwtUser) authentication.getPrincipal();

        return jwtTokenUtil.generateToken(jwtUser);
    }

    @PostMapping("/loginAdmin")
    public String loginByUserPwdAdmin(String username, String password, Integer expiration) {
        Authentication authentication = authenticate(username, password);
        // Authorities are matched by equality with a SimpleGrantedAuthority built from the enum
        // name, so the user's stored authority string must be exactly ROLE_ADMIN. Otherwise login
        // is refused even though the password was correct.
        if (!authentication.getAuthorities()
                .contains(new SimpleGrantedAuthority(AuthorityName.ROLE_ADMIN.name()))) {
            throw new AuthenticationException("禁止登录", null);
        }
        final JwtUser jwtUser = (JwtUser) authentication.getPrincipal();

        return jwtTokenUtil.generateToken(jwtUser);
    }

    @PostMapping("/phoneLogin")
    @ApiOperation("手机号登录")
    public String phoneLogin(String phone) {
        // Any exception from the phone lookup or from token generation is logged and rethrown as
        // AuthenticationException with the cause attached.
        try {
            User user = userService.loginByPhone(phone);
            return jwtTokenUtil.generateToken(JwtUserFactory.create(user));
        } catch (Exception e) {
            log.error("loginByPhone", e);
            throw new AuthenticationException("登陆错误", e);
        }
    }

    @PostMapping("/mpLogin")
    @ApiOperation("公众号登录")
    public String mpLogin(String code) {
        // Same handling as phoneLogin, with the code passed unchanged to UserService.loginMp;
        // maLogin below does the same through loginMa.
        try {
            User user = userService.loginMp(code);
            return jwtTokenUtil.generateToken(JwtUserFactory.create(user));
        } catch (Exception e) {
            log.error("loginByCode", e);
            throw new AuthenticationException("登陆错误", e);
        }
    }

    @PostMapping("/maLogin")
    @ApiOperation("小程序登录")
    public String maLogin(String code) {
        try {
            User user = userService.loginMa(code);
            return jwtTokenUtil.generateToken(JwtUserFactory.create(user));
        } catch (Exception e) {
            log.error("loginByCode", e);
            throw new AuthenticationException("登陆错误", e);
        }
    }


    /**
     * A null username or password fails fast with NullPointerException before the manager is
     * called. Only DisabledException and BadCredentialsException are translated; other failures
     * from the manager propagate unchanged.
     */
    private Authentication authenticate(String username, String password) {

        Objects.requireNonNull(username);
        Objects.requireNonNull(password);

        try {
            return authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username, password));
        } catch (DisabledException e) {
            throw new AuthenticationException("禁止登录", e);
        } catch (BadCredentialsException e) {
            throw new AuthenticationException("用户名或密码错误", e);
        }
    }


}
