/*
 * Holds a named floor map with an address and a file path, all as strings kept as set. This class
 * only stores filePath and never opens or checks the file.
 */
package com.solnovik.confpal.c.model;

public class FloorMap extends BaseBean {

    private String address;
    private String filePath;
    private String name;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
