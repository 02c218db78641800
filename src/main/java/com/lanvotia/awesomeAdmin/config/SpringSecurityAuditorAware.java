/*
 * Supplies the auditor string that Spring Data auditing records, built from the logged-in user or
 * a fallback.
 */
package com.lanvotia.awesomeAdmin.config;

import com.lanvotia.awesomeAdmin.domain.User;
import com.lanvotia.awesomeAdmin.utils.SecurityUtils;

import java.util.Optional;

import javax.annotation.Nonnull;

import org.springframework.data.domain.AuditorAware;
import org.springframework.stereotype.Component;

@Component
public class SpringSecurityAuditorAware implements AuditorAware<String> {

    @Nonnull
    @Override
    public Optional<String> getCurrentAuditor() {
        // Used when no user is authenticated, so the result is never empty.
        String auditor = "system";
        User user = SecurityUtils.getAuthenticatedUser();
        if (user != null) {
            // For example, nickname admin with id 7 gives "admin(7)".
            auditor = user.getNickname() + "(" + user.getId() + ")";
        }
        return Optional.of(auditor);
    }
}
