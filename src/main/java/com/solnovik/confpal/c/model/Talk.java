/*
 * Bean linking a user to a session and a presentation, with a sequence number, an int functions
 * value and a functionName string. The ints default to 0 and the strings to null, and the setters
 * store values unchanged.
 */
package com.solnovik.confpal.c.model;

public class Talk extends BaseBean {

    private String functionName;
    /**
     * functions and functionName are independent fields: setting one does not derive or update the
     * other, so they can drift apart.
     */
    private int functions;
    private int presentationId;
    private int sequence;
    private int sessionId;
    private int userId;

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public int getFunctions() {
        return functions;
    }

    public void setFunctions(int functions) {
        this.functions = functions;
    }

    public int getPresentationId() {
        return presentationId;
    }

    public void setPresentationId(int presentationId) {
        this.presentationId = presentationId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
