/*
 * Record of a name with int target and value fields, plus id and status from BaseBean; nothing
 * here relates the three to each other.
 */
package com.solnovik.confpal.c.model;

public class CategoryType extends BaseBean {

    private String name;
    private int target;
    private int value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
