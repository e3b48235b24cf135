/*
 * Holds one news article with ids, an int read flag, text for heading, description, thumbnail,
 * price, date and institute name, a tags array and a list of Categories. The categories field is
 * an ArrayList, a serializable class. The setter accepts only that type, while the getter hands it
 * back as a List.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A news article; isSelected is 1 when marked read in a study module.
 */
public class News implements Serializable {

    int id;
    int institute_id;
    /**
     * An int flag, not a boolean; code that tests it should compare it with 1.
     */
    int isSelected;
    String heading;
    String description;
    String thumbnail;
    String price;
    String date;
    String institute_name;
    String[] tags;
    ArrayList<Categories> categories;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInstitute_id() {
        return institute_id;
    }

    public void setInstitute_id(int institute_id) {
        this.institute_id = institute_id;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInstitute_name() {
        return institute_name;
    }

    public void setInstitute_name(String institute_name) {
        this.institute_name = institute_name;
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * The array is kept as given, not copied.
     */
    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setCategories(ArrayList<Categories> categories) {
        this.categories = categories;
    }

    /**
     * Returns the stored list itself, so changes made through it change this article; returns null
     * when no list was set.
     */
    public List<Categories> getCategories() {
        return categories;
    }
}
