/*
 * Holds one user's reservation, with the reserve and completion times as strings and an Attendee
 * object.
 */
package com.solnovik.confpal.c.model;

public class Reservation extends BaseBean {

    /**
     * This reference is separate from userId; this class does not keep the two in step.
     */
    private Attendee attendee;
    private String completionTime;
    private String reserveTime;
    private int userId;

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }

    public String getCompletionTime() {
        return completionTime;
    }

    public void setCompletionTime(String completionTime) {
        this.completionTime = completionTime;
    }

    public String getReserveTime() {
        return reserveTime;
    }

    public void setReserveTime(String reserveTime) {
        this.reserveTime = reserveTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
