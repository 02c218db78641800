/*
 * Starts the Spring Boot application, turning on JPA auditing, which takes the current author from
 * the bean named springSecurityAuditorAware, and method-level checks such as @PreAuthorize.
 */
package com.lanvotia.awesomeAdmin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;

@SpringBootApplication
@EnableJpaAuditing(auditorAwareRef = "springSecurityAuditorAware")
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class AwesomeAdminApplication {
    public static void main(String[] args) {
        SpringApplication.run(AwesomeAdminApplication.class, args);
    }
}
