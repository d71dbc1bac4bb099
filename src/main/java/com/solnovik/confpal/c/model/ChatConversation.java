/*
 * Conversation summary record with plain accessors, plus id and status from BaseBean.
 */
package com.solnovik.confpal.c.model;

public class ChatConversation extends BaseBean {

    /**
     * lastMsgTimeSecs is an int count of seconds, kept separate from the since string; neither is
     * derived from the other here.
     */
    private int lastMsgTimeSecs;
    private int msgboardId;
    private String name;
    /**
     * newMsgs is a plain int that defaults to 0; nothing here resets or increments it.
     */
    private int newMsgs;
    private String photo;
    private String since;
    private int type;
    private int userId;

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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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
}
