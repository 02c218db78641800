/*
 * Issues and checks HMAC-signed tokens whose subject is the username. The key and the lifetime
 * come from jwt.secret and jwt.expiration and are fixed when the bean is built.
 */
package com.lanvotia.awesomeAdmin.security;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JwtTokenUtil {
    private final Key key;
    private final long expiration;

    /**
     * The secret must be at least 32 bytes for HS256; expiration is in seconds.
     */
    public JwtTokenUtil(@Value("${jwt.secret}") String secret, @Value("${jwt.expiration}") long expiration) {
        // The key is the secret's UTF-8 bytes; hmacShaKeyFor throws at startup if there are too
        // few of them.
        this.key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
        this.expiration = expiration;
    }

    public String generateToken(JwtUser jwtUser) {
        Date now = new Date();
        return Jwts.builder()
                .setSubject(jwtUser.getUsername())
                .setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + expiration * 1000))
                .signWith(key)
                .compact();
    }

    /**
     * The username of a valid, unexpired token; throws for any other.
     */
    public String getUsernameFromToken(String token) {
        return Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).getBody().getSubject();
    }
}
