/*
 * Sets up stateless token sign-in. Each request first passes through JwtAuthenticationTokenFilter,
 * which reads a bearer token and loads the user through the UserDetailsService defined here,
 * before Spring's username/password filter runs. The AuthenticationManager that Spring builds from
 * AuthenticationConfiguration picks up the same UserDetailsService and the BCrypt encoder for
 * password sign-in. URL rules then admit the listed public paths and require a signed-in user
 * everywhere else.
 */
package com.lanvotia.awesomeAdmin.config;

import com.lanvotia.awesomeAdmin.domain.User;
import com.lanvotia.awesomeAdmin.repo.UserRepo;
import com.lanvotia.awesomeAdmin.security.JwtAuthenticationTokenFilter;
import com.lanvotia.awesomeAdmin.security.JwtTokenUtil;
import com.lanvotia.awesomeAdmin.security.JwtUserFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
public class WebSecurityConfig {
    @Bean
    public UserDetailsService userDetailsService(UserRepo userRepo) {
        return username -> {
            // Only users whose del flag is false are found, so a deleted account can neither log
            // in nor use a token it already holds; the test checks that login fails after
            // /user/del.
            User user = userRepo.findByUsernameAndDelFalse(username);
            if (user == null) {
                // Thrown for unknown or deleted names; the token filter catches it and leaves the
                // request anonymous.
                throw new UsernameNotFoundException(username);
            }
            return JwtUserFactory.create(user);
        };
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        // BCrypt stores its salt inside each hash, so a stored password matches only if it was
        // encoded with a BCrypt encoder.
        return new BCryptPasswordEncoder();
    }

    @Bean
    public AuthenticationManager authenticationManager(AuthenticationConfiguration configuration) throws Exception {
        return configuration.getAuthenticationManager();
    }

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http, JwtTokenUtil jwtTokenUtil,
                                           UserDetailsService userDetailsService) throws Exception {
        // CSRF protection is off and no HTTP session is created, because every request carries its
        // own token. An unauthenticated request to a protected path gets a bare 401 rather than a
        // redirect to a login page.
        http.csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .exceptionHandling().authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED)).and()
                .authorizeRequests()
                .antMatchers("/auth/**", "/captcha/**", "/sms/**", "/user/register", "/wx/**", "/files/**", "/error")
                .permitAll()
                .anyRequest().authenticated().and()
                .addFilterBefore(new JwtAuthenticationTokenFilter(jwtTokenUtil, userDetailsService),
                        UsernamePasswordAuthenticationFilter.class);
        return http.build();
    }
}
