/*
 * Bean for a slide entry: a title and a summary, plus the ids that tie it to a session and to an
 * attachment list. The ints default to 0 and the strings to null, and nothing here checks that
 * those ids match existing records.
 */
package com.solnovik.confpal.c.model;

public class Slide extends BaseBean {

    private int attachmentlistId;
    private int sessionId;
    private String summary;
    private String title;

    public int getAttachmentlistId() {
        return attachmentlistId;
    }

    public void setAttachmentlistId(int attachmentlistId) {
        this.attachmentlistId = attachmentlistId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
