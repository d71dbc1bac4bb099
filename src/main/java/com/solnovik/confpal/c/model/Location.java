/*
 * Holds a named rectangle on a floor map. floormapId names the map, x and y give the position, and
 * width and height give the size, all as ints. Values are stored as given with no range enforced,
 * so zero or negative sizes pass through. Nothing here computes the far corner or checks bounds
 * against the map.
 */
package com.solnovik.confpal.c.model;

public class Location extends BaseBean {

    private int floormapId;
    private int height;
    private String locName;
    private int width;
    private int x;
    private int y;

    public int getFloormapId() {
        return floormapId;
    }

    public void setFloormapId(int floormapId) {
        this.floormapId = floormapId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
