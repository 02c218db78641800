package com.lanvotia.awesomeAdmin.domain;

import com.lanvotia.awesomeAdmin.annotations.Searchable;

import java.time.LocalDate;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Sample entity for the CRUD pages and the code generator.
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class TestClass extends BaseEntity {
    @Searchable private String name;
    private Integer amount;
    private LocalDate day;
    private boolean del;
}
