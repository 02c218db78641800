/*
 * Base class that gives each entity extending it four audit columns. AuditingEntityListener fills
 * them on insert and update, taking the times from the clock and the author from the auditor bean
 * named in the application class.
 */
package com.lanvotia.awesomeAdmin.domain;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;

import lombok.Data;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * Creation and change times and authors, filled by Spring Data auditing.
 */
@Data
@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
public abstract class AuditedEntity {
    /**
     * updatable = false leaves these columns out of UPDATE statements, so the creation time and
     * author stay as first written even if a later save carries null here.
     */
    @CreatedDate @Column(updatable = false) private LocalDateTime createdAt;
    @LastModifiedDate private LocalDateTime updatedAt;
    /**
     * Stored as text; the tests expect the form nickname(id), such as "admin(1)".
     */
    @CreatedBy @Column(updatable = false) private String createdBy;
    @LastModifiedBy private String updatedBy;
}
