/*
 * Bean holding syncTime and data as plain strings, both null by default and never parsed here. Its
 * name matches java.sql.Timestamp, so code that uses both must qualify one of them.
 */
package com.solnovik.confpal.c.model;

public class Timestamp extends BaseBean {

    private String data;
    private String syncTime;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }
}
