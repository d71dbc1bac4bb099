/*
 * Holds a miscellaneous item with a subject, summary, body, icon, type and weight. It extends
 * BaseModel. Summary and body are separate strings, and neither is built from the other.
 */
package com.solnovik.confpal.c.model;

public class MiscItem extends BaseModel {

    private String body;
    private String icon;
    private String subject;
    private String summary;
    /**
     * A raw int; this class names none of its values.
     */
    private int type;
    /**
     * Stored only; this class does not sort items by it.
     */
    private int weight;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
