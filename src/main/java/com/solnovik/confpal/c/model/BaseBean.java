/*
 * Root bean holding id and status, both 0 until set; because it is Serializable, its subclasses
 * can be passed as intent extras.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class BaseBean implements Serializable {

    private int id;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
