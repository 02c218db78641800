package com.lanvotia.awesomeAdmin.dto.gen;

import lombok.Data;

/**
 * A sub-table of a generated table; the generator only keeps the list.
 */
@Data
public class Subtable {
    private String tableName;
}
