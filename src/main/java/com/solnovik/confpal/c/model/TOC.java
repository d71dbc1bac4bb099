/*
 * Table-of-contents entry that extends BaseModel rather than BaseBean. It holds a title and a
 * description, an icon given both as icon and as iconFilePath, an int type and objectId, and a
 * weight. Fields default to 0 or null and are stored exactly as passed in.
 */
package com.solnovik.confpal.c.model;

public class TOC extends BaseModel {

    private String description;
    /**
     * Kept separately from iconFilePath; setting one never updates the other, so the two can
     * disagree.
     */
    private String icon;
    private String iconFilePath;
    private int objectId;
    private String title;
    private int type;
    private int weight;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconFilePath() {
        return iconFilePath;
    }

    public void setIconFilePath(String iconFilePath) {
        this.iconFilePath = iconFilePath;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
