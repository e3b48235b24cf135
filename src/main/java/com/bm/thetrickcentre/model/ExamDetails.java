/*
 * Serializable holder for one exam offering: text fields, an institute id, file locations and
 * sizes, and two flags, set through plain setters with no checks. Identifiers and price are
 * Strings while sizes are doubles, so callers convert them as needed.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

public class ExamDetails implements Serializable {

    String contentHeading;
    String contentId;
    int instituteId;
    String imageName;
    String contentPrice;
    String examFilePath;
    /**
     * Primitive, so it reads 0.0 until it is set.
     */
    double examFileSize;
    String explanationFilePath;
    /**
     * Boxed Double, unlike examFileSize, so it stays null until one of the two setters runs.
     */
    Double explanationFileSize;
    String instituteName;
    String category;
    String layoutType;
    String contentDesription;
    /**
     * Both flags default to false; setSelected and setInstituteConducted write them.
     */
    boolean isSelected;
    boolean isInstituteConducted;


    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentHeading() {
        return contentHeading;
    }

    public void setContentHeading(String contentHeading) {
        this.contentHeading = contentHeading;
    }

    public int getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(int instituteId) {
        this.instituteId = instituteId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getContentPrice() {
        return contentPrice;
    }

    public void setContentPrice(String contentPrice) {
        this.contentPrice = contentPrice;
    }

    public String getExamFilePath() {
        return examFilePath;
    }

    public void setExamFilePath(String examFilePath) {
        this.examFilePath = examFilePath;
    }

    public double getExamFileSize() {
        return examFileSize;
    }

    public void setExamFileSize(double examFileSize) {
        this.examFileSize = examFileSize;
    }

    public String getExplanationFilePath() {
        return explanationFilePath;
    }

    public void setExplanationFilePath(String explanationFilePath) {
        this.explanationFilePath = explanationFilePath;
    }

    /**
     * Returns the boxed value; unboxing it to double before it has been set throws
     * NullPointerException.
     */
    public Double getExplanationFileSize() {
        return explanationFileSize;
    }

    /**
     * A primitive argument binds to this overload and is autoboxed. A Double argument binds to the
     * overload below, which can also store null.
     */
    public void setExplanationFileSize(double explanationFileSize) {
        this.explanationFileSize = explanationFileSize;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public void setInstituteName(String instituteName) {
        this.instituteName = instituteName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public String getContentDesription() {
        return contentDesription;
    }

    public void setContentDesription(String contentDesription) {
        this.contentDesription = contentDesription;
    }

    /**
     * Chosen for Double arguments, including null, which the primitive overload cannot accept.
     */
    public void setExplanationFileSize(Double explanationFileSize) {
        this.explanationFileSize = explanationFileSize;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isInstituteConducted() {
        return isInstituteConducted;
    }

    public void setInstituteConducted(boolean instituteConducted) {
        isInstituteConducted = instituteConducted;
    }
}
