/*
 * Holds a presentation within a session: subject, summary, the session's id and a copy of its
 * name, two attachment ids, and show, slidesAvail and timestamp as ints. sessionName is stored
 * here rather than looked up from sessionId. It keeps whatever value was last set, whatever the
 * session is called elsewhere.
 */
package com.solnovik.confpal.c.model;

public class Presentation extends BaseBean {

    /**
     * attachmentId and attachmentlistId are separate values; setting one leaves the other
     * unchanged.
     */
    private int attachmentId;
    private int attachmentlistId;
    private int sessionId;
    private String sessionName;
    /**
     * show and slidesAvail are ints, not booleans; this class gives no meaning to their values.
     */
    private int show;
    private int slidesAvail;
    private String subject;
    private String summary;
    /**
     * An int with no unit or conversion applied in this class.
     */
    private int timestamp;

    public int getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachmentId = attachmentId;
    }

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

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getSlidesAvail() {
        return slidesAvail;
    }

    public void setSlidesAvail(int slidesAvail) {
        this.slidesAvail = slidesAvail;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
}
