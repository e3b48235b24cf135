/*
 * Serializable record of one test result. Totals are doubles and ids and negativeMarking are ints,
 * while the section data, the answers and the date are plain Strings that this class never parses
 * or checks. Every field is read and written through a matching getter and setter.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

public class Result implements Serializable {

    /**
     * The three section fields are independent Strings; nothing here keeps them consistent with
     * each other or with the totals.
     */
    String sectionNames;
    String sectionObtained;
    String sectionOutOff;
    String answerGiven;
    /**
     * An int here, whereas ExamDetails keeps its contentId as a String.
     */
    int contentId;
    String contentName;
    String date;
    int negativeMarking;
    /**
     * Both totals default to 0.0 until set, so an unset result reads as 0 out of 0.
     */
    double marksObtained;
    double marksOutOff;
    int testId;

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public double getMarksOutOff() {
        return marksOutOff;
    }

    public void setMarksOutOff(double marksOutOff) {
        this.marksOutOff = marksOutOff;
    }

    public int getNegativeMarking() {
        return negativeMarking;
    }

    public void setNegativeMarking(int negativeMarking) {
        this.negativeMarking = negativeMarking;
    }

    public double getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(double marksObtained) {
        this.marksObtained = marksObtained;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSectionNames() {
        return sectionNames;
    }

    public void setSectionNames(String sectionNames) {
        this.sectionNames = sectionNames;
    }

    public String getSectionObtained() {
        return sectionObtained;
    }

    public void setSectionObtained(String sectionObtained) {
        this.sectionObtained = sectionObtained;
    }

    public String getSectionOutOff() {
        return sectionOutOff;
    }

    public void setSectionOutOff(String sectionOutOff) {
        this.sectionOutOff = sectionOutOff;
    }

    public String getAnswerGiven() {
        return answerGiven;
    }

    public void setAnswerGiven(String answerGiven) {
        this.answerGiven = answerGiven;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }
}
