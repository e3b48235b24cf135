/*
 * Holds a stored subcategory's id, title and selected flag. The constructor sets only id and
 * title, so selected starts false until setSelected runs.
 */
package com.bm.thetrickcentre.model;

/**
 * A stored subcategory (child row of Category). Equal by id.
 */
public class SubCategory {

    int id;
    String title;
    boolean selected;

    public SubCategory(int id, String title) {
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // Title and selected flag are ignored, so one subcategory compares equal whether it is
        // selected or not.
        return o instanceof SubCategory && ((SubCategory) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
