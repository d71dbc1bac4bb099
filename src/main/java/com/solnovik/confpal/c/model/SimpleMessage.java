/*
 * Serializable wrapper around a single message string, which stays null until setMessage is
 * called.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class SimpleMessage implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
