/*
 * Holds what a login returns: a result code and a message, a force change password flag, an int
 * sid, a ticket string, the logged-in User and a list of users. It implements Serializable. The
 * users list is stored by reference as passed, so later changes to that list show through
 * getUsers.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;
import java.util.List;

public class LoginResult implements Serializable {

    /**
     * An int rather than a boolean; this class assigns no meaning to its values.
     */
    private int forceChangePwd;
    private String message;
    private int result;
    private int sid;
    private String ticket;
    private User user;
    /**
     * Null until setUsers is called; the setter keeps the caller's list, not a copy.
     */
    private List<User> users;

    public int getForceChangePwd() {
        return forceChangePwd;
    }

    public void setForceChangePwd(int forceChangePwd) {
        this.forceChangePwd = forceChangePwd;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
