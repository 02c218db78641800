/*
 * Entity for one SMS verification code sent to a phone, tied to a session id, with an expiry time
 * and an expired flag.
 */
package com.lanvotia.awesomeAdmin.domain;

import java.time.LocalDateTime;

import javax.persistence.Entity;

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
public class SmsRecord extends BaseEntity {
    private String sessionId;
    private String phone;
    private String code;
    private LocalDateTime expiresAt;
    private Boolean expired;
}
