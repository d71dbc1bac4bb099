/*
 * Serializable pair of a target string and an int type; unlike the BaseBean models, it has no id
 * or status.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class AppBean implements Serializable {

    private String target;
    private int type;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
