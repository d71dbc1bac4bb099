/*
 * Serializable pair of a message string and an int result code; message defaults to null and
 * result to 0, and neither setter validates its input.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class SimpleResult implements Serializable {

    private String message;
    private int result;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
