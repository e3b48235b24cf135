/*
 * Holds one relation row: its id, the category, subcategory and institute it links, the
 * institute's name, and the user's selected flag. The only constructor takes all six values, and
 * equality and hashing use the id alone.
 */
package com.bm.thetrickcentre.model;

import java.util.List;

/**
 * A row of rel_category_subcategory: a subcategory of a category offered by an institute, and whether the user follows it. Equal by id.
 */
public class Relation {

    int id;
    int categoryId;
    int subcategoryId;
    int instituteId;
    String instituteName;
    boolean selected;

    public Relation(int id, int categoryId, int subcategoryId, int instituteId, String instituteName, boolean selected) {
        this.id = id;
        this.categoryId = categoryId;
        this.subcategoryId = subcategoryId;
        this.instituteId = instituteId;
        this.instituteName = instituteName;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getSubcategoryId() {
        return subcategoryId;
    }

    public void setSubcategoryId(int subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public int getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(int instituteId) {
        this.instituteId = instituteId;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public void setInstituteName(String instituteName) {
        this.instituteName = instituteName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A linear scan that counts only selected relations and ignores the institute. A selected
     * relation at any institute for the category and subcategory pair answers true. An empty list
     * gives false, and a null list throws in the loop.
     */
    public static boolean containsRelation(List<Relation> relations, int categoryId, int subCategoryId) {
        for (Relation r : relations) {
            if (r.selected && r.categoryId == categoryId && r.subcategoryId == subCategoryId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Category, subcategory, institute and flag are ignored, so two objects with one id but
        // different selection still compare equal.
        return o instanceof Relation && ((Relation) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
