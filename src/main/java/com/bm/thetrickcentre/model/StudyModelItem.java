/*
 * Holds one content item of a study module topic: an id, title, link, an int file size and a
 * boolean flag, all unset until their setters run. Which fields are filled depends on whether the
 * item is an id entry or a titled link.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

/**
 * One content item of a study module topic (an id, or a titled link).
 */
public class StudyModelItem implements Serializable {

    int id;
    String title;
    String link;
    int fileSize;
    boolean flag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
