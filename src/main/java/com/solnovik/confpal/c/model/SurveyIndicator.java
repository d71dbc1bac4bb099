/*
 * Bean for one survey indicator: its body text, the survey it belongs to, an answer type, a
 * weight, a min/max score range and an optional list of SurveyIndicatorChoice entries. The choices
 * list is held by reference, so getChoices returns the same list that setChoices received, and
 * changes made through either side are seen by the other.
 */
package com.solnovik.confpal.c.model;

import java.util.List;

public class SurveyIndicator extends BaseBean {

    private int answerType;
    private String body;
    /**
     * Null until setChoices is called. Each choice carries its own indicatorId, which this class
     * never compares with the indicatorId field here, and minScore is not checked against maxScore
     * either.
     */
    private List<SurveyIndicatorChoice> choices;
    private int indicatorId;
    private int maxScore;
    private int minScore;
    private int surveyId;
    private int weight;

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<SurveyIndicatorChoice> getChoices() {
        return choices;
    }

    public void setChoices(List<SurveyIndicatorChoice> choices) {
        this.choices = choices;
    }

    public int getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public int getMinScore() {
        return minScore;
    }

    public void setMinScore(int minScore) {
        this.minScore = minScore;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
