/*
 * Spring Data JPA repository for District entities with Long ids, plus Specification-based dynamic
 * queries.
 */
package com.lanvotia.awesomeAdmin.repo;

import com.lanvotia.awesomeAdmin.domain.District;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface DistrictRepo extends JpaRepository<District, Long>, JpaSpecificationExecutor<District> {
}
