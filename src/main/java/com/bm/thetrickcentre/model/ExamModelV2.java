/*
 * Serializable group of exam offerings under one category id and title. examInfo stays null until
 * it is set, and the getter hands back the stored list itself, so changes made through it alter
 * this object.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamModelV2 implements Serializable {

    int categoriesId;
    String categorytitle;
    ArrayList<ExamDetails> examInfo;

    public int getCategoriesId() {
        return categoriesId;
    }

    public void setCategoriesId(int categoriesId) {
        this.categoriesId = categoriesId;
    }

    public String getCategorytitle() {
        return categorytitle;
    }

    public void setCategorytitle(String categorytitle) {
        this.categorytitle = categorytitle;
    }

    public ArrayList<ExamDetails> getExamInfo() {
        return examInfo;
    }

    public void setExamInfo(ArrayList<ExamDetails> examInfo) {
        this.examInfo = examInfo;
    }
}
