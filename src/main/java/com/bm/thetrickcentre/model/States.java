/*
 * Holds a state's id, name, expanded flag and its list of City children, and exposes that list to
 * the expandable list library through ParentListItem.
 */
package com.bm.thetrickcentre.model;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import java.io.Serializable;
import java.util.List;

/**
 * A state with its cities: parent row of the job location filter.
 */
public class States implements Serializable, ParentListItem {

    int id;
    String name;
    boolean expanded;
    List<City> mChildItemList;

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

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setmChildItemList(List<City> mChildItemList) {
        this.mChildItemList = mChildItemList;
    }

    /**
     * Returns the list passed to setmChildItemList, or null until that runs.
     */
    @Override
    public List<City> getChildItemList() {
        return mChildItemList;
    }

    /**
     * Always false, so every state starts collapsed; the expanded field is not consulted here.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
