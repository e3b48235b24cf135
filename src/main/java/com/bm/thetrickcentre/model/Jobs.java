/*
 * Carries one job notification as plain fields: ids and age bounds as ints, text for title, post,
 * qualification, dates, fees, details and categories, plus lists of labels and states. The
 * reminder flags sit beside the job data; the alarm receiver reads them for each saved job and
 * compares the job's date strings with today. Jobs travels as a Serializable extra, which only
 * works when its lists and their elements (Labels, States and their City children) can be
 * serialized.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;
import java.util.List;

/**
 * A job notification. startDateAlert/endDateAlert are the saved reminder flags.
 */
public class Jobs implements Serializable {

    int id;
    int instituteId;
    int minAge;
    int maxAge;
    /**
     * The alarm receiver compares this with 1; when it is set and startDate is today, the job is
     * notified.
     */
    int startDateAlert;
    /**
     * Paired with examDate, not with any end date: when it is 1 and examDate is today, the alarm
     * receiver notifies the job.
     */
    int endDateAlert;
    String jobTitle;
    String postName;
    String qualification;
    /**
     * Matched against today as yyyy-MM-dd text, so the string must be in exactly that form for a
     * reminder to fire.
     */
    String startDate;
    String examDate;
    String applicationFees;
    String details;
    /**
     * A single string here, unlike the list that News uses for its categories.
     */
    String categories;
    List<Labels> label;
    List<States> statesList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(int instituteId) {
        this.instituteId = instituteId;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public int getStartDateAlert() {
        return startDateAlert;
    }

    public void setStartDateAlert(int startDateAlert) {
        this.startDateAlert = startDateAlert;
    }

    public int getEndDateAlert() {
        return endDateAlert;
    }

    public void setEndDateAlert(int endDateAlert) {
        this.endDateAlert = endDateAlert;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExamDate() {
        return examDate;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public String getApplicationFees() {
        return applicationFees;
    }

    public void setApplicationFees(String applicationFees) {
        this.applicationFees = applicationFees;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public List<Labels> getLabel() {
        return label;
    }

    public void setLabel(List<Labels> label) {
        this.label = label;
    }

    public List<States> getStatesList() {
        return statesList;
    }

    public void setStatesList(List<States> statesList) {
        this.statesList = statesList;
    }
}
