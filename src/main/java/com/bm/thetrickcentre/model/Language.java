package com.bm.thetrickcentre.model;

/**
 * A content language (table languages); isSelected is 1 or 0. Equal by id.
 */
public class Language {

    int id;
    String name;
    int sortOrder;
    int isSelected;

    public Language() {
    }

    public Language(int id, String name, int sortOrder, int isSelected) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.isSelected = isSelected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && ((Language) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
