/*
 * Bean for one logged user action: the userId and conferenceId it belongs to, a function name, and
 * objects and parameters as free-form strings. Nothing here parses objects or parameters, so the
 * format of their contents is not enforced by this class.
 */
package com.solnovik.confpal.c.model;

public class UserLog extends BaseBean {

    private int conferenceId;
    private String function;
    private String objects;
    private String parameters;
    private int userId;

    public int getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(int conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getObjects() {
        return objects;
    }

    public void setObjects(String objects) {
        this.objects = objects;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
