/*
 * Stores SMS records and finds those still usable for a session or phone, meaning not flagged
 * expired and expiring after a given time.
 */
package com.lanvotia.awesomeAdmin.repo;

import com.lanvotia.awesomeAdmin.domain.SmsRecord;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface SmsRecordRepo extends JpaRepository<SmsRecord, Long> {
    /**
     * A record matches only if expired is false and expiresAt is strictly after the passed time.
     */
    Optional<SmsRecord> findLastBySessionIdAndExpiresAtAfterAndExpiredFalse(String sessionId, LocalDateTime expiresAt);

    Optional<SmsRecord> findLastByPhoneAndExpiresAtAfterAndExpiredFalse(String phone,
                                                                        LocalDateTime expiresAt);

    List<SmsRecord> findAllByPhoneAndExpiresAtAfterAndExpiredFalse(String phone,
                                                                   LocalDateTime expiresAt);

    /**
     * Flags every record of the phone as expired in one bulk update, so the finders above stop
     * returning them.
     */
    @Query(value = "update SmsRecord s set s.expired = true where s.phone = ?1")
    @Modifying
    @Transactional
    void expire(String phone);
}
