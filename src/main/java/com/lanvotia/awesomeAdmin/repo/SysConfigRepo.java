/*
 * Spring Data repository for SysConfig entities keyed by a String id, with Specification queries
 * and a lookup by name.
 */
package com.lanvotia.awesomeAdmin.repo;

import com.lanvotia.awesomeAdmin.domain.SysConfig;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface SysConfigRepo extends JpaRepository<SysConfig, String>, JpaSpecificationExecutor<SysConfig> {

    /**
     * Returns an empty Optional when no row has that name.
     */
    Optional<SysConfig> findByName(String name);
}
