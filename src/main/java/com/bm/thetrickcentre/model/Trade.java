/*
 * Pairs a trade id with its name; both start unset and are filled through the setters.
 */
package com.bm.thetrickcentre.model;

/**
 * A trade.
 */
public class Trade {

    int id;
    String name;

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
}
