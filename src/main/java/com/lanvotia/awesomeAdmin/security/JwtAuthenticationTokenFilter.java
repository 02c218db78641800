/*
 * Runs once per request, ahead of the username/password filter. It turns a valid bearer token into
 * an authenticated principal in the security context; otherwise it leaves the request anonymous
 * and lets the URL rules decide.
 */
package com.lanvotia.awesomeAdmin.security;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Signs in the user named by an "Authorization: Bearer token" header.
 */
@Slf4j
@AllArgsConstructor
public class JwtAuthenticationTokenFilter extends OncePerRequestFilter {
    private final JwtTokenUtil jwtTokenUtil;
    private final UserDetailsService userDetailsService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        if (header != null && header.startsWith("Bearer ")) {
            try {
                // substring(7) drops the "Bearer " prefix, so "Bearer abc" gives "abc"; parsing
                // checks both the signature and the expiry.
                String username = jwtTokenUtil.getUsernameFromToken(header.substring(7));
                // The user is reloaded on every request, so deleting an account or changing its
                // roles takes effect even for tokens already issued.
                UserDetails userDetails = userDetailsService.loadUserByUsername(username);
                // Credentials are null because the token already proved who the caller is; the
                // authorities come from the user just loaded.
                SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(
                        userDetails, null, userDetails.getAuthorities()));
            } catch (Exception e) {
                // Any failure, whether a bad signature, an expired token or an unknown user, is
                // only logged; the request goes on unauthenticated, and protected paths answer
                // 401.
                log.info("invalid token: {}", e.getMessage());
            }
        }
        // Runs in every case, with or without a signed-in user.
        chain.doFilter(request, response);
    }
}
