/*
 * Holds one group's settings and activity: name, description, owner, enrollment policy,
 * visibility, type, the message board its messages use, a new message count and the last message
 * time. Every field is set and read on its own. Nothing here keeps lastMsgTime and lastMsgTimeSecs
 * in step, or ownerUserId and userId.
 */
package com.solnovik.confpal.c.model;

public class Group extends BaseBean {

    private String description;
    private int enrollmentPolicy;
    /**
     * The last message time is kept twice: as a string here and as an int of seconds below. Set
     * both when the time changes, because neither is derived from the other.
     */
    private String lastMsgTime;
    /**
     * An int of seconds holds values only up to 2147483647, so a caller holding a long must narrow
     * it before calling the setter.
     */
    private int lastMsgTimeSecs;
    private int msgboardId;
    private String name;
    /**
     * Starts at 0; this class never increments or resets it, and it changes only through
     * setNewMsgs.
     */
    private int newMsgs;
    private int ownerUserId;
    private String since;
    private int type;
    /**
     * Separate from ownerUserId, so the two may hold different users.
     */
    private int userId;
    private int visibility;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getEnrollmentPolicy() {
        return enrollmentPolicy;
    }

    public void setEnrollmentPolicy(int enrollmentPolicy) {
        this.enrollmentPolicy = enrollmentPolicy;
    }

    public String getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(String lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public int getLastMsgTimeSecs() {
        return lastMsgTimeSecs;
    }

    public void setLastMsgTimeSecs(int lastMsgTimeSecs) {
        this.lastMsgTimeSecs = lastMsgTimeSecs;
    }

    public int getMsgboardId() {
        return msgboardId;
    }

    public void setMsgboardId(int msgboardId) {
        this.msgboardId = msgboardId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNewMsgs() {
        return newMsgs;
    }

    public void setNewMsgs(int newMsgs) {
        this.newMsgs = newMsgs;
    }

    public int getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(int ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getSince() {
        return since;
    }

    public void setSince(String since) {
        this.since = since;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
