/*
 * Records that one user marked another user, with an interests value and a sent value. It declares
 * its own id and implements Serializable. All fields are ints, so standard Java serialization
 * writes each of them.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class FavoritePeople implements Serializable {

    private int id;
    /**
     * favoriteUserId and userId both hold user ids; nothing here stops them from being equal.
     */
    private int favoriteUserId;
    private int interests;
    private int sent;
    private int userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFavoriteUserId() {
        return favoriteUserId;
    }

    public void setFavoriteUserId(int favoriteUserId) {
        this.favoriteUserId = favoriteUserId;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
