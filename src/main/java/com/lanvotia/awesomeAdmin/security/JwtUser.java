/*
 * The principal kept in the security context after sign-in. It is the UserDetails built from a
 * User, carrying its username, password hash, role names and enabled flag, plus the User itself so
 * callers can reach the entity.
 */
package com.lanvotia.awesomeAdmin.security;

import com.lanvotia.awesomeAdmin.domain.User;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

@Data
@AllArgsConstructor
public class JwtUser implements UserDetails {
    private final String username;
    private final String password;
    private final Collection<SimpleGrantedAuthority> authorities;
    /**
     * False for deleted users, and Spring's sign-in check rejects disabled accounts.
     */
    private final boolean enabled;
    /**
     * The user this sign-in stands for.
     */
    private final User user;

    /**
     * Account expiry, locking and credential expiry are not tracked, so these three checks always
     * pass.
     */
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }
}
