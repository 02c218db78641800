/*
 * Manages users under /user: self-registration, admin creation, editing, listing, deletion and
 * export, lookups of the signed-in user, getMaUserInfo, password changes and tokens. New users go
 * through UserService.create, edits merge into the stored row, and the signed-in user's id comes
 * from SecurityUtils. Most endpoints are restricted to the ADMIN role.
 */
package com.lanvotia.awesomeAdmin.web;

import com.lanvotia.awesomeAdmin.domain.User;
import com.lanvotia.awesomeAdmin.dto.PageQuery;
import com.lanvotia.awesomeAdmin.dto.UserRegister;
import com.lanvotia.awesomeAdmin.enums.AuthorityName;
import com.lanvotia.awesomeAdmin.exception.BusinessException;
import com.lanvotia.awesomeAdmin.repo.UserRepo;
import com.lanvotia.awesomeAdmin.security.Authority;
import com.lanvotia.awesomeAdmin.security.JwtTokenUtil;
import com.lanvotia.awesomeAdmin.security.JwtUserFactory;
import com.lanvotia.awesomeAdmin.service.UserService;
import com.lanvotia.awesomeAdmin.utils.ObjUtils;
import com.lanvotia.awesomeAdmin.utils.SecurityUtils;
import com.lanvotia.awesomeAdmin.utils.excel.ExcelUtils;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import org.springframework.data.domain.Page;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/user")
public class UserController extends BaseController {
    private UserRepo userRepo;
    private UserService userService;
    /**
     * Used only by getToken.
     */
    private JwtTokenUtil jwtTokenUtil;

    @PostMapping("/register")
    public User register(@RequestParam String username,
                         @RequestParam String password) {
        // Self-registration always uses the username as nickname and grants just ROLE_USER; the
        // rest of creation is left to UserService.create.
        UserRegister user = UserRegister.builder()
                .username(username)
                .nickname(username)
                .password(password)
                .authorities(Collections.singleton(Authority.get(AuthorityName.ROLE_USER)))
                .build();
        return userService.create(user);

    }

    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping("/create")
    public User create(@RequestBody UserRegister userRegister) {
        return userService.create(userRegister);
    }

    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping("/save")
    public User save(@RequestBody User user) {
        if (user.getId() != null) {
            // With an id, the stored user is loaded (BusinessException if absent), the posted
            // fields are merged in via ObjUtils.merge, and that loaded user is saved. Without an
            // id, the posted user is saved as is, without going through UserService.create.
            User orig = userRepo.findById(user.getId()).orElseThrow(new BusinessException("无记录"));
            ObjUtils.merge(orig, user);
            return userRepo.save(orig);
        }
        return userRepo.save(user);
    }

    @GetMapping("/my")
    public User my() {
        return userRepo.findById(SecurityUtils.getAuthenticatedUser().getId()).orElseThrow(new BusinessException("用户不存在"));
    }

    @GetMapping("/myAdmin")
    @PreAuthorize("hasRole('ADMIN')")
    public User myAdmin() {
        // Same lookup as my, but only ADMIN callers pass.
        return userRepo.findById(SecurityUtils.getAuthenticatedUser().getId()).orElseThrow(new BusinessException("用户不存在"));
    }

    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping("/all")
    public Page<User> all(@RequestBody PageQuery pageQuery) {
        return userService.all(pageQuery);
    }

    @PreAuthorize("hasRole('ADMIN')")
    @GetMapping("/get/{id}")
    public User get(@PathVariable Long id) {
        return userRepo.findById(id).orElseThrow(new BusinessException("无记录"));
    }

    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping("/del/{id}")
    public void del(@PathVariable Long id) {
        userService.del(id);
    }

    @PreAuthorize("hasRole('ADMIN')")
    @GetMapping("/excel")
    @ResponseBody
    public void excel(HttpServletResponse response, PageQuery pageQuery) throws IOException {
        // PageQuery is bound from query parameters, and only the requested page is exported.
        List<User> data = all(pageQuery).getContent();
        ExcelUtils.export(response, data);
    }

    @PostMapping("/getMaUserInfo")
    @ApiOperation(value = "获取小程序用户信息")
    public User getMaUserInfo(String sessionKey, String rawData, String signature, String encryptedData, String iv) {
        // Without @RequestParam these simple parameters are optional and arrive as null when
        // absent. All five go unchanged to UserService.getMaUserInfo, and a null result becomes a
        // BusinessException.
        User user = userService.getMaUserInfo(sessionKey, rawData, signature, encryptedData, iv);
        if (user != null) {
            return user;
        }
        throw new BusinessException("获取用户信息失败");
    }

    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping("/setPasswordAdmin")
    public String setPasswordAdmin(@RequestParam Long userId, @RequestParam String password) {
        // Sets the password for the given user id with only the new password, no key or code.
        return userService.setPassword(userId, password);
    }

    @PostMapping("/changePassword")
    public String changePassword(@RequestParam String password, @RequestParam String key, @RequestParam String code) {
        // The target is always the signed-in user; key and code go with the new password to the
        // four-argument setPassword.
        return userService.setPassword(SecurityUtils.getAuthenticatedUser().getId(), key, code, password);
    }

    @PreAuthorize("hasRole('ADMIN')")
    @GetMapping("/getToken/{userId}")
    public String getToken(@PathVariable Long userId) {
        // Loads the user (BusinessException if absent), wraps it with JwtUserFactory and returns
        // the token jwtTokenUtil generates for that user.
        return jwtTokenUtil.generateToken(JwtUserFactory.create(userRepo.findById(userId).orElseThrow(new BusinessException("用户不存在"))));
    }
}
