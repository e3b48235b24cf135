/*
 * Pairs an id and a heading with a list of books. Unlike Book, it is not Serializable.
 */
package com.bm.thetrickcentre.model;

import java.util.ArrayList;

/**
 * A titled group of books (one row of the book lists).
 */
public class BookGroup {

    int id;
    String heading;
    /**
     * May be null until it is set.
     */
    ArrayList<Book> books;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public ArrayList<Book> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<Book> books) {
        this.books = books;
    }
}
