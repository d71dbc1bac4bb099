/*
 * Announcement record with plain accessors; because it extends BaseModel, it also carries id,
 * status and the bm row fields.
 */
package com.solnovik.confpal.c.model;

public class Announcement extends BaseModel {

    private String banner;
    private String body;
    /**
     * objectId and type are bare ints that default to 0; nothing here checks or interprets them.
     */
    private int objectId;
    private String subject;
    private int type;
    /**
     * Kept as the raw string it was set with; no parsing happens here.
     */
    private String updateTime;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
