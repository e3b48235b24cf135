/*
 * Carries the display fields of one exam row: heading, institute name, price and thumbnail as
 * text, plus a list of Categories. There is only the default constructor, so every field stays
 * null until its setter runs. The list is stored and returned as given, not copied.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;
import java.util.List;

/**
 * An exam row of ExamsAdapterV1.
 */
public class Exam implements Serializable {

    String heading;
    String institute_name;
    String price;
    String thumbnail;
    List<Categories> categories;

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getInstitute_name() {
        return institute_name;
    }

    public void setInstitute_name(String institute_name) {
        this.institute_name = institute_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public List<Categories> getCategories() {
        return categories;
    }

    public void setCategories(List<Categories> categories) {
        this.categories = categories;
    }
}
