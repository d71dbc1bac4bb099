/*
 * Holds one answer within a scorecard, linked by scorecardId and indicatorId. It has an int score,
 * a choice mask, a comment and the answer time as a string.
 */
package com.solnovik.confpal.c.model;

public class ScorecardAnswer extends BaseBean {

    private String answerTime;
    /**
     * Stored as one int; this class neither sets nor tests individual bits.
     */
    private int choiceMask;
    private String comment;
    private int indicatorId;
    private int scorecardId;
    /**
     * scoreInt and choiceMask are both kept; this class does not derive one from the other.
     */
    private int scoreInt;

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public int getChoiceMask() {
        return choiceMask;
    }

    public void setChoiceMask(int choiceMask) {
        this.choiceMask = choiceMask;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
    }

    public int getScorecardId() {
        return scorecardId;
    }

    public void setScorecardId(int scorecardId) {
        this.scorecardId = scorecardId;
    }

    public int getScoreInt() {
        return scoreInt;
    }

    public void setScoreInt(int scoreInt) {
        this.scoreInt = scoreInt;
    }
}
