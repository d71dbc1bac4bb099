/*
 * Attendee record extending User, with plain getters and setters.
 */
package com.solnovik.confpal.c.model;

public class Attendee extends User {

    /**
     * attendeeId and userId are separate fields; setting one never changes the other.
     */
    private int attendeeId;
    /**
     * directoryOptout and functions are ints with no meaning or range fixed here; both default to
     * 0.
     */
    private int directoryOptout;
    private int functions;
    /**
     * Both password fields are plain strings, kept exactly as set.
     */
    private String password;
    private String passwordAttendee;
    private int userId;

    public int getAttendeeId() {
        return attendeeId;
    }

    public void setAttendeeId(int attendeeId) {
        this.attendeeId = attendeeId;
    }

    public int getDirectoryOptout() {
        return directoryOptout;
    }

    public void setDirectoryOptout(int directoryOptout) {
        this.directoryOptout = directoryOptout;
    }

    public int getFunctions() {
        return functions;
    }

    public void setFunctions(int functions) {
        this.functions = functions;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordAttendee() {
        return passwordAttendee;
    }

    public void setPasswordAttendee(String passwordAttendee) {
        this.passwordAttendee = passwordAttendee;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
