/*
 * Holds a category id, a title and an array of subcategories. It is Serializable, so it can travel
 * inside a Serializable News item.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

/**
 * A content category as the server sends it (Gson; field names are the JSON keys).
 */
public class Categories implements Serializable {

    int categoryId;
    String categoryTitle;
    /**
     * An array, not a list; it stays null when the data has no subcategories.
     */
    SubCategories[] subCategory;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public SubCategories[] getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(SubCategories[] subCategory) {
        this.subCategory = subCategory;
    }
}
