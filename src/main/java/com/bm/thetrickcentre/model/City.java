/*
 * Holds one city's id, display name and selected flag, filled through either the three-argument
 * constructor or the setters. It is Serializable because States keeps a list of cities, and a
 * States can only be serialized if every City in it can be too.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

/**
 * A city (child row of States in the job location filter).
 */
public class City implements Serializable {

    int id;
    String cityName;
    boolean selected;

    public City() {
    }

    public City(int id, String cityName, boolean selected) {
        this.id = id;
        this.cityName = cityName;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
