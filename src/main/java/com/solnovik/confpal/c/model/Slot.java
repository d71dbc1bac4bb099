/*
 * Bean holding a from time and a to time as plain ints; the setters accept any values, including a
 * to time earlier than the from time.
 */
package com.solnovik.confpal.c.model;

public class Slot extends BaseBean {

    private int fromTime;
    private int toTime;

    public int getFromTime() {
        return fromTime;
    }

    public void setFromTime(int fromTime) {
        this.fromTime = fromTime;
    }

    public int getToTime() {
        return toTime;
    }

    public void setToTime(int toTime) {
        this.toTime = toTime;
    }
}
