/*
 * Immutable pair of a display name and a value, set only by the constructor and read through two
 * getters.
 */
package com.evtenor.playtuber.adapter;

public class SortOption {

    private String name;
    private String value;

    public SortOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
