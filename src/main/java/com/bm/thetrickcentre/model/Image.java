/*
 * Carries one page image for the slide show: a name, the large field holding its file path, and a
 * timestamp kept as text. All three start unset and are filled through the setters, and the class
 * is Serializable.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

/**
 * A book page image shown in the slide show; large is its file path.
 */
public class Image implements Serializable {

    String name;
    String large;
    String timestamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
