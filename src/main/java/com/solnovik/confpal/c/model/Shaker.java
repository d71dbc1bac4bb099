/*
 * Serializable holder of a user id and a latitude/longitude pair kept as floats. All three default
 * to 0 until set, and nothing here checks that the coordinates fall in any range.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Shaker implements Serializable {

    private float latitude;
    private float longitude;
    private int userId;

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
