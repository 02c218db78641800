/*
 * Ranks district levels by integer value, from province at 1 down to none at 5.
 */
package com.lanvotia.awesomeAdmin.enums;

public enum DistrictLevel {
    PROVINCE(1), CITY(2), DISTRICT(3), STREET(4), NONE(5);

    private final int value;

    DistrictLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
