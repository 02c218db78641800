/*
 * Input for creating an account: username, nickname, password and the authorities to grant.
 */
package com.lanvotia.awesomeAdmin.dto;

import com.lanvotia.awesomeAdmin.security.Authority;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserRegister {
    private String username;
    private String nickname;
    private String password;
    private Set<Authority> authorities;
}
