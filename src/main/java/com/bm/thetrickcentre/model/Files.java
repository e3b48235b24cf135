/*
 * Describes one exported file by name, creation date as text and size as a long; all three start
 * unset and are filled through the setters.
 */
package com.bm.thetrickcentre.model;

/**
 * An exported book file.
 */
public class Files {

    String fileName;
    String createDate;
    long size;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
