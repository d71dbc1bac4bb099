/*
 * Holds one filled-in survey by a user about an object, named by objectType, objectId and
 * objectScopeId. It has a comment, a create time, a sent value and its array of ScorecardAnswer
 * entries. The answers array is stored and returned by reference, so changing an element through
 * getAnswers changes this scorecard too.
 */
package com.solnovik.confpal.c.model;

public class Scorecard extends BaseBean {

    /**
     * Null until set. Null and an empty array are both possible, and this class treats neither
     * specially. It also does not set scorecardId on the answers it holds.
     */
    private ScorecardAnswer[] answers;
    private String comment;
    private String createTime;
    private int objectId;
    private int objectScopeId;
    private int objectType;
    /**
     * Starts at 0 and changes only through setSent.
     */
    private int sent;
    private int surveyId;
    private int userId;

    public ScorecardAnswer[] getAnswers() {
        return answers;
    }

    public void setAnswers(ScorecardAnswer[] answers) {
        this.answers = answers;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getObjectScopeId() {
        return objectScopeId;
    }

    public void setObjectScopeId(int objectScopeId) {
        this.objectScopeId = objectScopeId;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
