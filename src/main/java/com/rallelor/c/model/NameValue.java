/*
 * Immutable pair of a name string and a value string, set once in the constructor and never
 * checked for null.
 */
package com.rallelor.c.model;

public class NameValue {
    private final String name;
    private final String value;


    public NameValue(String name, String value) {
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
