/*
 * Holds an audio item's title, link, file size and a selection flag. It is Serializable, so it can
 * be put in an Intent or a Bundle.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

/**
 * An audio item of a study module topic.
 */
public class Audio implements Serializable {

    String title;
    String link;
    int fileSize;
    /**
     * A state flag for the list it is shown in, kept with the data.
     */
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

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
