/*
 * Pages through TestClass rows. JpaUtils turns a single PageQuery into both the filter
 * specification and the page request passed to the repository.
 */
package com.lanvotia.awesomeAdmin.service;

import com.lanvotia.awesomeAdmin.domain.TestClass;
import com.lanvotia.awesomeAdmin.dto.PageQuery;
import com.lanvotia.awesomeAdmin.repo.TestClassRepo;
import com.lanvotia.awesomeAdmin.utils.JpaUtils;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class TestClassService {
    private TestClassRepo testClassRepo;

    public Page<TestClass> all(PageQuery pageQuery) {
        return testClassRepo.findAll(JpaUtils.toSpecification(pageQuery, TestClass.class),
                JpaUtils.toPageRequest(pageQuery));
    }
}
