/*
 * Bean describing a survey: its own surveyId, an int type, a description, and a scope given as an
 * object type plus an object id. Each field is set on its own and defaults to 0 or null. Nothing
 * here checks that scopeObjectType and scopeObjectId are consistent with each other.
 */
package com.solnovik.confpal.c.model;

public class Survey extends BaseBean {

    private String description;
    private int scopeObjectId;
    private int scopeObjectType;
    private int surveyId;
    private int type;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getScopeObjectId() {
        return scopeObjectId;
    }

    public void setScopeObjectId(int scopeObjectId) {
        this.scopeObjectId = scopeObjectId;
    }

    public int getScopeObjectType() {
        return scopeObjectType;
    }

    public void setScopeObjectType(int scopeObjectType) {
        this.scopeObjectType = scopeObjectType;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
