/*
 * Category record extending BaseModel, so it carries the bm row fields as well as id and status.
 */
package com.solnovik.confpal.c.model;

public class Category extends BaseModel {

    /**
     * color is a raw string, and no format is checked here.
     */
    private String color;
    private String dname;
    private String icon;
    private String sname;
    private int type;
    /**
     * weight is a plain int that defaults to 0; nothing here sorts by it.
     */
    private int weight;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
