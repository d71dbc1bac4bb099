/*
 * Carries a request from one user to another, named by fromUserId and toUserId, with a personal
 * message, a send count and the times the request was made, read, accepted, declined or withdrawn.
 * It extends User, so one object holds both the inherited User fields and the request fields
 * declared here. Every setter stores its argument as given. Nothing checks that the times are in
 * order or that the two user ids differ.
 */
package com.solnovik.confpal.c.model;

public class ConnRequest extends User {

    /**
     * All five time fields are kept as strings exactly as set. None is parsed here, and each stays
     * null until its setter is called.
     */
    private String acceptTime;
    private String declineTime;
    private int fromUserId;
    private String personalMsg;
    private String readTime;
    private String requestTime;
    /**
     * Starts at 0 like every int field in this class, and nothing here increments it; it changes
     * only through setSendCount.
     */
    private int sendCount;
    private int toUserId;
    private String withdrawTime;

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getDeclineTime() {
        return declineTime;
    }

    public void setDeclineTime(String declineTime) {
        this.declineTime = declineTime;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getPersonalMsg() {
        return personalMsg;
    }

    public void setPersonalMsg(String personalMsg) {
        this.personalMsg = personalMsg;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getToUserId() {
        return toUserId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public String getWithdrawTime() {
        return withdrawTime;
    }

    public void setWithdrawTime(String withdrawTime) {
        this.withdrawTime = withdrawTime;
    }
}
