/*
 * Record with capture, conference and user ids, a capture time, method and data strings, a sent
 * value, and the oId/oType and tId/tType pairs, all with plain accessors.
 */
package com.solnovik.confpal.c.model;

public class CapturedData extends BaseBean {

    private int captureId;
    /**
     * captureTime is held as the raw string, with no parsing here.
     */
    private String captureTime;
    private int confId;
    private String data;
    private String method;
    private int oId;
    private int oType;
    /**
     * sent is an int rather than a boolean; no allowed values are fixed here.
     */
    private int sent;
    private int tId;
    private int tType;
    private int userId;

    public int getCaptureId() {
        return captureId;
    }

    public void setCaptureId(int captureId) {
        this.captureId = captureId;
    }

    public String getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(String captureTime) {
        this.captureTime = captureTime;
    }

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Under JavaBeans naming, getOId and setOId define a property named OId rather than oId,
     * because its first two letters are capitals; the same applies to OType, TId and TType.
     */
    public int getOId() {
        return oId;
    }

    public void setOId(int oId) {
        this.oId = oId;
    }

    public int getOType() {
        return oType;
    }

    public void setOType(int oType) {
        this.oType = oType;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public int getTId() {
        return tId;
    }

    public void setTId(int tId) {
        this.tId = tId;
    }

    public int getTType() {
        return tType;
    }

    public void setTType(int tType) {
        this.tType = tType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
