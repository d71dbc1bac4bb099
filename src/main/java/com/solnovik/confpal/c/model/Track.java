/*
 * Track record that extends BaseModel. It holds display fields (name, sname, description, color,
 * icon), a weight, a surveyId, and its track type as both a trackType string and a trackTypeId
 * int. All values are stored as given, with strings defaulting to null and ints to 0.
 */
package com.solnovik.confpal.c.model;

public class Track extends BaseModel {

    private String color;
    private String description;
    private String icon;
    private String name;
    private String sname;
    private int surveyId;
    /**
     * trackType and trackTypeId are separate fields: setting one does not update the other, so
     * they can disagree unless both are set together. The same holds for sname against name.
     */
    private String trackType;
    private int trackTypeId;
    private int weight;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public int getTrackTypeId() {
        return trackTypeId;
    }

    public void setTrackTypeId(int trackTypeId) {
        this.trackTypeId = trackTypeId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
