/*
 * Reads the signed-in User from the current thread's security context.
 */
package com.lanvotia.awesomeAdmin.utils;

import com.lanvotia.awesomeAdmin.domain.User;
import com.lanvotia.awesomeAdmin.security.JwtUser;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecurityUtils {
    /**
     * The signed-in user, or null when the request carries no valid token.
     */
    public static User getAuthenticatedUser() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // The instanceof check also turns away anonymous authentication, whose principal is a
        // String, and any principal not set by the token filter.
        if (authentication != null && authentication.getPrincipal() instanceof JwtUser) {
            // This is the User the token filter loaded for this request, so it matches the
            // database as it was at the start of the request.
            return ((JwtUser) authentication.getPrincipal()).getUser();
        }
        return null;
    }
}
