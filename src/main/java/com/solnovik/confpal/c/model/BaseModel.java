/*
 * Adds to BaseBean the description, text and section fields that a list row is built from, plus a
 * factory that makes separator rows.
 */
package com.solnovik.confpal.c.model;

import com.solnovik.confpal.c.Constants;

public class BaseModel extends BaseBean {

    private String bmDescription;
    private int bmId;
    /**
     * Set by getSeperator to Constants.TYPE_SEPERATOR_BMSECTION; otherwise it defaults to 0.
     */
    private int bmSection;
    private String bmString;
    private String bmText;
    private String other;

    public String getBmDescription() {
        return bmDescription;
    }

    public void setBmDescription(String bmDescription) {
        this.bmDescription = bmDescription;
    }

    public int getBmId() {
        return bmId;
    }

    public void setBmId(int bmId) {
        this.bmId = bmId;
    }

    public int getBmSection() {
        return bmSection;
    }

    public void setBmSection(int bmSection) {
        this.bmSection = bmSection;
    }

    public String getBmString() {
        return bmString;
    }

    public void setBmString(String bmString) {
        this.bmString = bmString;
    }

    public String getBmText() {
        return bmText;
    }

    public void setBmText(String bmText) {
        this.bmText = bmText;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    /**
     * A list separator row: section -1 with the given text.
     */
    public static BaseModel getSeperator(String text) {
        // Every other field keeps its default (ints 0, strings null), so only the section and the
        // text mark this row as a separator.
        BaseModel bm = new BaseModel();
        bm.setBmSection(Constants.TYPE_SEPERATOR_BMSECTION);
        bm.setBmText(text);
        return bm;
    }
}
