/*
 * Stand-in for JACOB's Variant: holds the value a stand-in call answers.
 */
package com.jacob.com;

public class Variant {
    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public Dispatch toDispatch() {
        return (Dispatch) value;
    }
}
