/*
 * Admin-only endpoints under /authority that list every stored Authority and save one through
 * AuthorityRepo. Both are guarded by method security, where hasRole('ADMIN') matches the
 * ROLE_ADMIN authority.
 */
package com.lanvotia.awesomeAdmin.web;

import com.lanvotia.awesomeAdmin.repo.AuthorityRepo;
import com.lanvotia.awesomeAdmin.security.Authority;

import java.util.List;

import lombok.AllArgsConstructor;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/authority")
@AllArgsConstructor
public class AuthorityController extends BaseController {
    private AuthorityRepo authorityRepo;

    @PreAuthorize("hasRole('ADMIN')")
    @GetMapping("/all")
    public List<Authority> all() {
        return authorityRepo.findAll();
    }

    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping("/save")
    public Authority save(Authority authority) {
        // The Authority is bound from request parameters rather than a JSON body, and the entity
        // returned by the repository is sent back.
        return authorityRepo.save(authority);
    }
}
