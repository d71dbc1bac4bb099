/*
 * Extends Timestamp with groupId and userId, both 0 until set.
 */
package com.solnovik.confpal.c.model;

public class ChatGroupTimestamp extends Timestamp {

    private int groupId;
    private int userId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
