/*
 * Holds a product shown by an exhibitor, linked by exhibitorId. It has a name, summary,
 * description, a photo string and an attachment list id. Summary and description are separate
 * strings, and neither is cut from the other. The photo is kept only as a string, and this class
 * loads nothing from it.
 */
package com.solnovik.confpal.c.model;

public class Product extends BaseBean {

    private int attachmentlistId;
    private String description;
    private int exhibitorId;
    private String name;
    private String photo;
    private String summary;

    public int getAttachmentlistId() {
        return attachmentlistId;
    }

    public void setAttachmentlistId(int attachmentlistId) {
        this.attachmentlistId = attachmentlistId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(int exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
