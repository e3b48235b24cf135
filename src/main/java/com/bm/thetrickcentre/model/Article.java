/*
 * Serializable article record whose id, heading, description, time and image path are fixed by the
 * constructor. It has no setters, and every value, including the time, is kept as an unparsed
 * String.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

public class Article implements Serializable {
    String id;
    String heading;
    String desc;
    String time;
    String imagePath;



    public Article(String id, String heading, String desc, String time, String imagePath) {
        this.id = id;
        this.heading = heading;
        this.desc = desc;
        this.time = time;
        this.imagePath = imagePath;
    }

    public String getId() {
        return id;
    }

    public String getHeading() {
        return heading;
    }

    public String getDesc() {
        return desc;
    }

    public String getTime() {
        return time;
    }

    public String getImagePath() {
        return imagePath;
    }
}
