/*
 * Holds a question asked in a session, named by sessionId. It has its author's id and name, the
 * body, the creation and answer times, and an Android view visibility value for display.
 */
package com.solnovik.confpal.c.model;

import android.view.View;

public class Question extends BaseBean {

    /**
     * Both time fields are strings that stay null until set and are never parsed here.
     */
    private String answerTime;
    private String authorName;
    private String body;
    private String createTime;
    /**
     * Starts as View.INVISIBLE rather than 0, which is View.VISIBLE, so an unset value reads as
     * hidden. The setter stores any int, so callers should pass View.VISIBLE, View.INVISIBLE or
     * View.GONE.
     */
    private int selectedVisibility = View.INVISIBLE;
    private int sessionId;
    private int userId;

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getSelectedVisibility() {
        return selectedVisibility;
    }

    public void setSelectedVisibility(int selectedVisibility) {
        this.selectedVisibility = selectedVisibility;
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
