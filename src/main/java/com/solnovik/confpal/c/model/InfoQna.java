/*
 * Holds one question and its answer under an info desk, linked by infodeskId, with an icon and a
 * weight. All values are kept as set. This class does not sort entries by weight or check that
 * infodeskId names an existing desk.
 */
package com.solnovik.confpal.c.model;

public class InfoQna extends BaseBean {

    private String answer;
    private String icon;
    private int infodeskId;
    private String question;
    /**
     * Starts at 0 when unset, like every int field in this class.
     */
    private int weight;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getInfodeskId() {
        return infodeskId;
    }

    public void setInfodeskId(int infodeskId) {
        this.infodeskId = infodeskId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
