package com.lanvotia.awesomeAdmin;

import com.lanvotia.awesomeAdmin.domain.User;
import com.lanvotia.awesomeAdmin.repo.UserRepo;
import com.lanvotia.awesomeAdmin.security.JwtTokenUtil;
import com.lanvotia.awesomeAdmin.security.JwtUserFactory;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Gives the Authorization header of a new plain user.
 */
public abstract class SignedInTestBase extends WebTestBase {
    @Autowired private UserRepo userRepo;
    @Autowired private JwtTokenUtil jwtTokenUtil;

    protected String bearer() {
        User user = userRepo.save(User.builder().username("t" + System.nanoTime()).password("x").build());
        return "Bearer " + jwtTokenUtil.generateToken(JwtUserFactory.create(user));
    }
}
