/*
 * A category with its subcategories, shown in an expandable list. Two categories count as equal
 * when their ids match, whatever their titles or children.
 */
package com.bm.thetrickcentre.model;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored category; the parent row of the category selection list, its subcategories the children. Equal by id.
 */
public class Category implements ParentListItem {

    int id;
    String title;
    boolean expanded;
    /**
     * Starts as an empty list, so a category without children returns [] rather than null unless
     * setChildItemList passes null.
     */
    List<SubCategory> childItemList = new ArrayList<>();

    public Category(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<SubCategory> getChildItemList() {
        return childItemList;
    }

    public void setChildItemList(List<SubCategory> childItemList) {
        this.childItemList = childItemList;
    }

    /**
     * Always false, so every category starts collapsed whatever the expanded field holds.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so a copy with a changed title still matches in lists and sets.
        return o instanceof Category && ((Category) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash code, consistent with equals.
        return id;
    }
}
