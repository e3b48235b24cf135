/*
 * Reuses everything from Education, including id-only equality, and only adds constructors that
 * pass straight through to it.
 */
package com.bm.thetrickcentre.model;

/**
 * A content language (table languages): the same row shape as a qualification; isSelected is 1 or 0.
 */
public class Language extends Education {

    public Language() {
    }

    public Language(int id, String name, int sortOrder, int isSelected) {
        super(id, name, sortOrder, isSelected);
    }
}
