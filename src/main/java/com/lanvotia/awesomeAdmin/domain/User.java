/*
 * Account entity. Besides profile fields it holds an optional WeChat openId and phone number for
 * other ways of signing in, a soft-delete flag, and authorities loaded eagerly, so the roles are
 * present whenever a JwtUser is built from it.
 */
package com.lanvotia.awesomeAdmin.domain;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lanvotia.awesomeAdmin.annotations.Searchable;
import com.lanvotia.awesomeAdmin.security.Authority;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class User extends BaseEntity {
    @Searchable @Column(unique = true) private String username;
    @Searchable private String nickname;
    /**
     * Left out of JSON answers and Excel exports; the test checks that the reply to registration
     * carries no password.
     */
    @JsonIgnore @ExcelIgnore private String password;
    private String avatar;
    private String sex;
    private String country;
    private String province;
    private String city;
    private String language;
    @Column(unique = true) private String openId;
    @Searchable @Column(unique = true) private String phone;
    @Builder.Default private Boolean del = false;

    /**
     * Loaded eagerly so the roles come with the user at sign-in, even outside an open persistence
     * session.
     */
    @ExcelIgnore
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "user_authority", joinColumns = @JoinColumn(name = "user_id"),
            inverseJoinColumns = @JoinColumn(name = "authority"))
    private Set<Authority> authorities;
}
