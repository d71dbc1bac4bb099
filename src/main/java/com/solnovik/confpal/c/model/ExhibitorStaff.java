/*
 * Pairs one exhibitor id with one user id, one link per object. Both start at 0 and the setters
 * accept any value.
 */
package com.solnovik.confpal.c.model;

public class ExhibitorStaff extends BaseBean {

    private int exhibitorId;
    private int userId;

    public int getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(int exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
