/*
 * Serializable pair of int start and end times. Both default to 0, and no setter checks that the
 * end comes after the start.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class TimePeriod implements Serializable {

    private int endTime;
    private int startTime;

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }
}
