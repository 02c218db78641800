/*
 * Menu entry entity that forms a tree. Each row names its parent's id in the parent column, and
 * children lists the rows that point back at it, loaded eagerly so that a whole subtree arrives
 * with its root. Authorities are linked through the menu_authority table, and from builds a new,
 * unsaved entity out of a MenuDTO.
 */
package com.lanvotia.awesomeAdmin.domain;

import com.lanvotia.awesomeAdmin.dto.MenuDTO;
import com.lanvotia.awesomeAdmin.security.Authority;

import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class Menu extends BaseEntity {
    private String name;
    private String path;
    private String icon;
    private Integer sort;
    /**
     * Id of the parent menu. The children mapping reads this column but never writes it, so moving
     * a menu means changing this field.
     */
    private Long parent;
    private Boolean root;
    private Boolean enabled;
    private Boolean active;
    private String category;

    /**
     * Sub-menus, found by their parent column.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "parent", insertable = false, updatable = false)
    private List<Menu> children;

    /**
     * Join table columns menu_id then authority, as MenuRepo's native SQL writes them.
     */
    @ManyToMany
    @JoinTable(name = "menu_authority", joinColumns = @JoinColumn(name = "menu_id"),
            inverseJoinColumns = @JoinColumn(name = "authority"))
    private Set<Authority> authorities;

    public static Menu from(MenuDTO dto) {
        Menu menu = new Menu();
        // Copies properties that match by name and assignable type; those the DTO lacks stay null.
        BeanUtils.copyProperties(dto, menu);
        return menu;
    }
}
