/*
 * Records that one user belongs to one group, with the join time as a string. The string is stored
 * as set and never parsed, so its format is whatever the caller passed.
 */
package com.solnovik.confpal.c.model;

public class GroupMember extends BaseBean {

    private int groupId;
    private String joinTime;
    private int memberUserId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public int getMemberUserId() {
        return memberUserId;
    }

    public void setMemberUserId(int memberUserId) {
        this.memberUserId = memberUserId;
    }
}
