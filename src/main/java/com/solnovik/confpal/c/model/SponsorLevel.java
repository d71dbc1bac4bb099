/*
 * Bean pairing a sponsor level name with its int level; both setters store values unchanged, with
 * no range or null checks.
 */
package com.solnovik.confpal.c.model;

public class SponsorLevel extends BaseBean {

    private int level;
    private String name;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
