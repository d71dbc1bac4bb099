/*
 * Holds one advertisement record as plain bean state: integer codes, a description, two image
 * names and a link, plus one image name derived on demand from the portrait image. The fixed
 * serialVersionUID keeps serialized instances compatible across builds as long as the field set
 * stays the same.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Advertisement extends BaseBean implements Serializable {

    private static final long serialVersionUID = -6433212973768163885L;

    private int id = 0;

    private int exhibitorId = 0;

    private int type = 0;

    private int trigger = 0;

    private int weight = 0;

    private int clickable = 0;

    private String description = null;

    private String landscapeImage = null;

    private String portraitImage = null;

    private String url = null;

    /**
     * Overrides the BaseBean accessors so the id lives in this class's own field.
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public int getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(int exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTrigger() {
        return trigger;
    }

    public void setTrigger(int trigger) {
        this.trigger = trigger;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getClickable() {
        return clickable;
    }

    public void setClickable(int clickable) {
        this.clickable = clickable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLandscapeImage() {
        return landscapeImage;
    }

    public void setLandscapeImage(String landscapeImage) {
        this.landscapeImage = landscapeImage;
    }

    public String getPortraitImage() {
        return portraitImage;
    }

    public void setPortraitImage(String portraitImage) {
        this.portraitImage = portraitImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Portrait image name with the last "p." replaced by "p5.".
     */
    public String getP5PortraitImage() {
        // The rightmost "p." is chosen, so in a name such as "a.p.b.p.jpg" only the last
        // occurrence changes; -1 covers both a null image and a name without "p.".
        int pPosition = portraitImage != null ? portraitImage.lastIndexOf("p.") : -1;
        // A match must lie past index 0: "photo_p.jpg" gives position 6 and returns
        // "photo_p5.jpg", while "p.jpg" (position 0), a name without "p." and null all come back
        // unchanged.
        return pPosition > 0 && portraitImage != null ? portraitImage.substring(0, pPosition)
                + "p5." + portraitImage.substring(pPosition + 2, portraitImage.length()) : portraitImage;
    }
}
