/*
 * Links a heading and a description to a book and a page, with an id of its own. It is a plain
 * holder and is not Serializable.
 */
package com.bm.thetrickcentre.model;

/**
 * A bookmark on a page of a book (table book_bookmarks).
 */
public class Bookmark {

    int id;
    /**
     * The id of the book this bookmark belongs to.
     */
    int book_id;
    /**
     * The id of the page within that book.
     */
    int page_id;
    String heading;
    String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public int getPage_id() {
        return page_id;
    }

    public void setPage_id(int page_id) {
        this.page_id = page_id;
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
}
