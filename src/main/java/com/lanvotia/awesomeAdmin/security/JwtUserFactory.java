/*
 * Converts a User entity into the JwtUser principal.
 */
package com.lanvotia.awesomeAdmin.security;

import com.lanvotia.awesomeAdmin.domain.User;

import java.util.Collections;
import java.util.stream.Collectors;

import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class JwtUserFactory {
    public static JwtUser create(User user) {
        return new JwtUser(user.getUsername(), user.getPassword(),
                (user.getAuthorities() == null ? Collections.<Authority>emptySet() : user.getAuthorities()).stream()
                        .map(authority -> new SimpleGrantedAuthority(authority.getName()))
                        .collect(Collectors.toList()),
                !Boolean.TRUE.equals(user.getDel()), user);
    }
}
