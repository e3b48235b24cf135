/*
 * Holds one video or reference link of a topic as a title, the link text and a selected flag. All
 * three are unset until their setters run, and the class is Serializable.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

/**
 * A video or reference link of a study module topic.
 */
public class Video implements Serializable {

    String title;
    String link;
    boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
