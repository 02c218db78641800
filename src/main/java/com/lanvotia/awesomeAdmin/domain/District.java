/*
 * JPA entity for an administrative district, with audit fields inherited from AuditedEntity. Rows
 * point to a parent only through a plain Long id, not a JPA relation, so parent and child lookups
 * go through queries on that column.
 */
package com.lanvotia.awesomeAdmin.domain;

import com.lanvotia.awesomeAdmin.annotations.Searchable;
import com.lanvotia.awesomeAdmin.enums.DistrictLevel;

import io.swagger.annotations.ApiModel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The no-args constructor serves JPA, and the all-args constructor backs Lombok's builder.
 */
@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ApiModel("行政区域")
public class District extends AuditedEntity {
    /**
     * There is no generation strategy, so callers must set the id before saving.
     */
    @Id private Long          id;
    @Column(length = 10) private String cityCode;
    @Searchable private String name;
    private double            lat;
    private double            lng;
    /**
     * Stored as the enum constant name, so renaming a DistrictLevel constant leaves existing rows
     * unreadable.
     */
    @Column(length = 20) @Enumerated(EnumType.STRING) private DistrictLevel level;
    private Long              parent;
    private int               childCount;
    private int               cityCount;
    private int               districtCount;
    private int               streetCount;
    /**
     * Never stored or loaded, so it is null after a fetch until code sets it.
     */
    @Transient private Boolean          leaf;
}
