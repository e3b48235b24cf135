/*
 * Holds a category or subcategory reference as an id, a title and an optional comma-joined id
 * list. Whether that list is present decides how equality and hashing work.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

/**
 * A category or subcategory entry of the news pager and favourites (Gson in SharedPref "favourites"). Items carrying
 * commaIds (subcategory groups, which have no id) are equal by commaIds, others by id.
 */
public class Item implements Serializable {

    int id;
    String title;
    String commaIds;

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

    public String getCommaIds() {
        return commaIds;
    }

    public void setCommaIds(String commaIds) {
        this.commaIds = commaIds;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Item)) {
            return false;
        }
        Item i = (Item) o;
        // For example, items with commaIds "4,9" match even if their ids differ. An item with
        // commaIds never equals one without, and two items without commaIds match only on id.
        return commaIds != null ? commaIds.equals(i.commaIds) : i.commaIds == null && id == i.id;
    }

    @Override
    public int hashCode() {
        return commaIds != null ? commaIds.hashCode() : id;
    }
}
