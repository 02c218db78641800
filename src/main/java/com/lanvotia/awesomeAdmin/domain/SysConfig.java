/*
 * A configuration setting stored as a name/value row with the name as key.
 */
package com.lanvotia.awesomeAdmin.domain;

import com.lanvotia.awesomeAdmin.annotations.Searchable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class SysConfig {
    @Id @Searchable private String name;
    /**
     * The column is quoted because VALUE is an SQL keyword; unquoted, the generated statements
     * could fail.
     */
    @Column(name = "`value`") private String value;
}
