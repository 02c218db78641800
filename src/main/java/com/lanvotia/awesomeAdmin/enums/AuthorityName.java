/*
 * The role names, used as Authority ids through Authority.get.
 */
package com.lanvotia.awesomeAdmin.enums;

public enum AuthorityName {
    ROLE_ADMIN, ROLE_USER
}
