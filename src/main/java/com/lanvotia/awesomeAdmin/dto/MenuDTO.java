/*
 * Read-only view of one menu entry: identity, name, path, icon, sort order, parent link, category
 * and status flags.
 */
package com.lanvotia.awesomeAdmin.dto;

public interface MenuDTO {
    Long getId();

    String getName();

    String getPath();

    String getIcon();

    Integer getSort();

    Long getParent();

    Boolean getRoot();

    Boolean getEnabled();

    Boolean getActive();

    String getCategory();
}
