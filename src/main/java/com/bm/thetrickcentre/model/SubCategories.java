/*
 * Holds a subcategory's id and title as they arrive inside a Categories entry. Because the field
 * names are the JSON keys, renaming either field stops it from being filled.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

/**
 * A subcategory inside Categories (Gson; field names are the JSON keys).
 */
public class SubCategories implements Serializable {

    int subCategoryId;
    String subCategoryTitle;

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getSubCategoryTitle() {
        return subCategoryTitle;
    }

    public void setSubCategoryTitle(String subCategoryTitle) {
        this.subCategoryTitle = subCategoryTitle;
    }
}
