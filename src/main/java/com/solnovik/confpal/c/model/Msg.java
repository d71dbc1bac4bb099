/*
 * Holds one message posted to a message board, named by msgboardId, with subject, body and the
 * author's userId.
 */
package com.solnovik.confpal.c.model;

public class Msg extends BaseBean {

    private String body;
    /**
     * An int count of seconds. Nothing here converts it to a date, and an int holds values only up
     * to 2147483647.
     */
    private int createTimeSecs;
    private int msgboardId;
    private String subject;
    private int userId;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getCreateTimeSecs() {
        return createTimeSecs;
    }

    public void setCreateTimeSecs(int createTimeSecs) {
        this.createTimeSecs = createTimeSecs;
    }

    public int getMsgboardId() {
        return msgboardId;
    }

    public void setMsgboardId(int msgboardId) {
        this.msgboardId = msgboardId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
