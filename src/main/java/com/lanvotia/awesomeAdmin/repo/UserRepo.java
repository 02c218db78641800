/*
 * User persistence with soft deletion: softDelete sets del, and every finder declared here adds a
 * del-false condition, so flagged users are never matched by them.
 */
package com.lanvotia.awesomeAdmin.repo;

import com.lanvotia.awesomeAdmin.domain.User;
import com.lanvotia.awesomeAdmin.security.Authority;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface UserRepo extends JpaRepository<User, Long>, JpaSpecificationExecutor<User> {
    @Transactional
    @Modifying
    @Query("update User u set u.del = true where u.id = ?1")
    void softDelete(Long id);

    /**
     * Returns null when no user that is not deleted has this username.
     */
    User findByUsernameAndDelFalse(String username);

    /**
     * Lists users whose authority collection includes the given authority.
     */
    List<User> findAllByAuthoritiesContainsAndDelFalse(Authority role);

    User findByOpenIdAndDelFalse(String openId);

    User findByPhoneAndDelFalse(String phone);
}
