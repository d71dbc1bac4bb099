/*
 * Pairs one category id with one exhibitor id, one link per object. Both ints start at 0 and the
 * setters accept any value.
 */
package com.solnovik.confpal.c.model;

public class ExhibitorCategory extends BaseBean {

    private int categoryId;
    private int exhibitorId;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(int exhibitorId) {
        this.exhibitorId = exhibitorId;
    }
}
