/*
 * Serializable score line for one section: name, marks obtained and total marks, all stored as
 * Strings, so any arithmetic needs the caller to parse them first. The fields start as null and
 * are set only through the setters.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

public class OmrSections implements Serializable {
    String sectionName;
    String marksobtain;
    String totalMarks;


    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getMarksobtain() {
        return marksobtain;
    }

    public void setMarksobtain(String marksobtain) {
        this.marksobtain = marksobtain;
    }

    public String getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(String totalMarks) {
        this.totalMarks = totalMarks;
    }


}
