/*
 * Holds a note text written by a user about an object named by type and objectId, together with a
 * sent value.
 */
package com.solnovik.confpal.c.model;

public class Note extends BaseBean {

    private String body;
    private int objectId;
    /**
     * Starts at 0 and changes only through setSent.
     */
    private int sent;
    /**
     * type and objectId are separate ints; this class does not check them against each other.
     */
    private int type;
    private int userId;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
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
