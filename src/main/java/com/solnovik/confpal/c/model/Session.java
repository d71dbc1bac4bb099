/*
 * Holds one session of a schedule: name, number, description, color, host, track, location id and
 * name, type, weight, interests, start and end times as ints, and a Date. getDateStr is the only
 * method with logic. It passes date to TimeUtil.getDateStr and returns the text, so the text
 * follows whatever Date was last set.
 */
package com.solnovik.confpal.c.model;

import com.solnovik.confpal.c.util.TimeUtil;

import java.util.Date;

public class Session extends BaseBean {

    private String color;
    /**
     * Held separately from startTime and endTime; setting one does not update the others.
     */
    private Date date;
    private String description;
    /**
     * endTime and startTime are ints with no unit applied here, and nothing checks that endTime is
     * not before startTime.
     */
    private int endTime;
    private int hostUserId;
    private int interests;
    private int locationId;
    /**
     * Kept alongside locationId as a stored copy; this class does not look it up from the id.
     */
    private String locName;
    private String name;
    /**
     * A String, so leading zeros or letters set here are kept as is.
     */
    private String number;
    private int startTime;
    private int trackId;
    private int type;
    private int weight;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getHostUserId() {
        return hostUserId;
    }

    public void setHostUserId(int hostUserId) {
        this.hostUserId = hostUserId;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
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

    /**
     * Formats on every call instead of caching, so a later setDate shows at once. If date was
     * never set, null is passed to TimeUtil.getDateStr.
     */
    public String getDateStr() {
        return TimeUtil.getDateStr(date);
    }
}
