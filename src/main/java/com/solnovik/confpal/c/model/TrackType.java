/*
 * Bean for a kind of track: a name, a ttsname string and an int weight, all stored unchanged.
 * Track refers to a type through its own separate trackTypeId and trackType fields.
 */
package com.solnovik.confpal.c.model;

public class TrackType extends BaseBean {

    private String name;
    private String ttsname;
    private int weight;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTtsname() {
        return ttsname;
    }

    public void setTtsname(String ttsname) {
        this.ttsname = ttsname;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
