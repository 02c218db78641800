/*
 * Menu persistence: standard and Specification queries, plus native SQL on the menu_authority link
 * table that ties menus to authority names.
 */
package com.lanvotia.awesomeAdmin.repo;

import com.lanvotia.awesomeAdmin.domain.Menu;
import com.lanvotia.awesomeAdmin.dto.MenuDTO;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface MenuRepo extends JpaRepository<Menu, Long>, JpaSpecificationExecutor<Menu> {

    /**
     * Returns one more than the highest sort, or 1 when the menu table is empty; a max sort of 7
     * gives 8.
     */
    @Query(nativeQuery = true, value = "SELECT ifnull(max(sort + 1),1) FROM menu")
    int nextSort();

    @Query(value = "select m.category from Menu m group by m.category")
    List<String> categories();

    /**
     * Removes every menu link of the authority, so saveAuthority calls afterwards can rebuild its
     * menu set.
     */
    @Transactional
    @Modifying
    @Query(value = "delete from menu_authority where authority = ?1", nativeQuery = true)
    int clearAuthority(String authority);

    /**
     * Parameters are bound in reverse order: the menu id goes first in the inserted row, then the
     * authority.
     */
    @Transactional
    @Modifying
    @Query(value = "insert into menu_authority value (?2, ?1)", nativeQuery = true)
    int saveAuthority(String authority, Long menuId);

    /**
     * Returns active menus linked to any of the given authorities; grouping by id collapses a menu
     * reached through several authorities into one row.
     */
    @Query(value = "select * from menu " +
            "    join menu_authority on menu.id = menu_authority.menu_id" +
            " where authority in ?1 and active = 1 group by id", nativeQuery = true)
    List<MenuDTO> authorityMenus(Iterable<String> authorities);

}
