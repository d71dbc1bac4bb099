/*
 * Links a user to a badge by userId and badgeId and holds the badge name alongside them; id and
 * status come from BaseBean.
 */
package com.solnovik.confpal.c.model;

public class AttendeeBadge extends BaseBean {

    private int badgeId;
    private String badgeName;
    private int userId;

    public int getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(int badgeId) {
        this.badgeId = badgeId;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
