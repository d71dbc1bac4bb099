/*
 * Links a user to a contact through userId and contactUserId, plus a connection value. It extends
 * User and also holds a separate User object in the user field.
 */
package com.solnovik.confpal.c.model;

public class Contact extends User {

    private int connection;
    private int contactUserId;
    /**
     * This reference is separate from the inherited User fields, so setting one leaves the other
     * unchanged.
     */
    private User user;
    private int userId;

    public int getConnection() {
        return connection;
    }

    public void setConnection(int connection) {
        this.connection = connection;
    }

    public int getContactUserId() {
        return contactUserId;
    }

    public void setContactUserId(int contactUserId) {
        this.contactUserId = contactUserId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
