/*
 * Pairs a title with a checked state, for a list of checkbox rows.
 */
package com.bm.thetrickcentre.model;

/**
 * A titled checkbox row.
 */
public class CheckList {

    String title;
    boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
