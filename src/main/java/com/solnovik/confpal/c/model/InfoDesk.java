/*
 * Holds an info desk entry with a name, an icon and a weight. It extends BaseModel rather than
 * BaseBean, and the weight is a plain int; no ordering is applied here.
 */
package com.solnovik.confpal.c.model;

public class InfoDesk extends BaseModel {

    private String icon;
    private String name;
    private int weight;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
