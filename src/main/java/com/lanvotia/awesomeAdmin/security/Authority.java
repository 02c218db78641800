/*
 * Role entity whose primary key is the role name itself, such as "ROLE_ADMIN".
 */
package com.lanvotia.awesomeAdmin.security;

import com.lanvotia.awesomeAdmin.enums.AuthorityName;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Authority {
    @Id private String name;

    public static Authority get(AuthorityName name) {
        // Builds an unsaved instance with only the key set, enough to refer to an existing row.
        return Authority.builder().name(name.name()).build();
    }
}
