/*
 * Pairs a label id with its text. It is Serializable because Jobs holds a list of labels and is
 * itself serialized.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

/**
 * A job label.
 */
public class Labels implements Serializable {

    int id;
    String label;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
