/*
 * Spring Data repository for TestClass entities with Long ids and Specification queries.
 */
package com.lanvotia.awesomeAdmin.repo;

import com.lanvotia.awesomeAdmin.domain.TestClass;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface TestClassRepo extends JpaRepository<TestClass, Long>, JpaSpecificationExecutor<TestClass> {
    @Query(value = "update TestClass t set t.del = true where t.id = ?1")
    @Modifying
    @Transactional
    void softDelete(Long id);
}
