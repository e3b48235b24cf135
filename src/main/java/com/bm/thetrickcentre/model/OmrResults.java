/*
 * Holds one OMR sheet result as an id plus text fields: the exam name, per-section comma lists,
 * marks obtained and total marks, and two dates. Every value other than id is a String. Any
 * arithmetic on marks or counts therefore first needs each entry split on commas and parsed.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

/**
 * An OMR sheet result; the section*, correct, wrong and notAttempted fields are comma lists, one entry per section.
 */
public class OmrResults implements Serializable {

    int id;
    String examName;
    /**
     * Entries line up by position across the section comma lists. For example, sectionName "A,B"
     * with correct "12,8" means 12 correct in A and 8 in B, so every list needs the same number of
     * entries.
     */
    String sectionName;
    String sectionMarks;
    String marksObtain;
    String totalMarks;
    String correct;
    String wrong;
    String notAttempted;
    String date;
    String examPostedDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionMarks() {
        return sectionMarks;
    }

    public void setSectionMarks(String sectionMarks) {
        this.sectionMarks = sectionMarks;
    }

    public String getMarksObtain() {
        return marksObtain;
    }

    public void setMarksObtain(String marksObtain) {
        this.marksObtain = marksObtain;
    }

    public String getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(String totalMarks) {
        this.totalMarks = totalMarks;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getWrong() {
        return wrong;
    }

    public void setWrong(String wrong) {
        this.wrong = wrong;
    }

    public String getNotAttempted() {
        return notAttempted;
    }

    public void setNotAttempted(String notAttempted) {
        this.notAttempted = notAttempted;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExamPostedDate() {
        return examPostedDate;
    }

    public void setExamPostedDate(String examPostedDate) {
        this.examPostedDate = examPostedDate;
    }
}
