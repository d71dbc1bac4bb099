/*
 * Bean for one choice of a survey indicator: a label, a score, a weight and an int mask, linked
 * back to its indicator by indicatorId. Values are stored exactly as given, and nothing checks the
 * score against the indicator's minScore and maxScore.
 */
package com.solnovik.confpal.c.model;

public class SurveyIndicatorChoice extends BaseBean {

    private int indicatorId;
    private String label;
    private int mask;
    private int score;
    private int weight;

    public int getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
