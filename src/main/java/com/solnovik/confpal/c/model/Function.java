/*
 * Holds a named function with a mask and a type as ints. The mask is stored as one int; this class
 * neither tests nor combines its bits.
 */
package com.solnovik.confpal.c.model;

public class Function extends BaseBean {

    private int mask;
    private String name;
    private int type;

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
