/*
 * Plain bean pairing a category id with a session id, one link between the two; both ints stay 0
 * until their setters are called.
 */
package com.solnovik.confpal.c.model;

public class SessionCategory extends BaseBean {

    private int categoryId;
    private int sessionId;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }
}
