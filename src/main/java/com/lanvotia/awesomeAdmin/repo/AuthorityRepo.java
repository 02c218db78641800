/*
 * Spring Data JPA repository for Authority entities, keyed by a String id.
 */
package com.lanvotia.awesomeAdmin.repo;

import com.lanvotia.awesomeAdmin.security.Authority;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AuthorityRepo extends JpaRepository<Authority, String> {
}
