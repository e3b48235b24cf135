/*
 * Holds one note on a book: its own id, the owning book's id, a heading and a description, all
 * filled through setters.
 */
package com.bm.thetrickcentre.model;

/**
 * A note on a book (table book_notes). Equal by id.
 */
public class Note {

    int id;
    int book_id;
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

    @Override
    public boolean equals(Object o) {
        // Only the note id counts; book_id, heading and description are ignored, so a note edited
        // in place still matches its older copy in a list.
        return o instanceof Note && ((Note) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
