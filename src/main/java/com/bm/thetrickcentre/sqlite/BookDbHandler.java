/*
 * Stores and reads a book's notes and bookmarks in two SQLite tables, book_notes and
 * book_bookmarks, using the database obtained from the parent DbHandler. Each table has add,
 * single-get, list-by-book, update and delete methods; bookmarks can also be listed and counted by
 * page. The add methods write the generated row id back into the passed object, and update and
 * delete key on that id, so an item must be added or read back before it can be changed or
 * removed. The list methods read columns by position from SELECT *, so they depend on the tables'
 * column order.
 */
package com.bm.thetrickcentre.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bm.thetrickcentre.model.Bookmark;
import com.bm.thetrickcentre.model.Note;

import java.util.ArrayList;
import java.util.List;

public class BookDbHandler extends DbHandler {
    public BookDbHandler(Context context) {
        super(context);
    }

    // Adding new notes-----------------------------------------------------------
    public void addNote(Note item) {
        SQLiteDatabase db = this.getWritableDatabase();
        // insert returns the new row id, or -1 on failure, and that value becomes the item's id
        // after the cast to int.
        ContentValues values = new ContentValues();
        values.put("book_id", item.getBook_id());
        // The heading is trimmed before it is stored, so a null heading throws before any row is
        // inserted.
        values.put("heading", item.getHeading().trim());
        values.put("description", item.getDescription());
        // Inserting Row
        item.setId((int) db.insert("book_notes", null, values));
        db.close(); // Closing database connection

    }

    /**
     * Looks up one note by primary key; if no row has that id, moveToFirst leaves no current row
     * and the column reads below throw.
     */
    public Note getNote(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("book_notes", new String[] {"id", "book_id", "heading","description" }, "id=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        Note item = new Note();
        // Column indexes follow the projection order above: id, book_id, heading, description.
        item.setId(Integer.parseInt(cursor.getString(0)));
        item.setBook_id(Integer.parseInt(cursor.getString(1)));
        item.setHeading(cursor.getString(2));
        item.setDescription(cursor.getString(3));
        cursor.close();
        return item;
    }

    /**
     * Returns one book's notes ordered by id, or an empty list when the book has none.
     */
    public ArrayList<Note> getAllNotes(int id) {
        ArrayList<Note> noteList = new ArrayList<Note>();
        String selectQuery = "SELECT  * FROM book_notes WHERE book_id="+id+" ORDER BY id" ;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Note item = new Note();
                // With SELECT *, indexes 0 to 3 assume the table columns are in the order id,
                // book_id, heading, description.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setBook_id(Integer.parseInt(cursor.getString(1)));
                item.setHeading(cursor.getString(2));
                item.setDescription(cursor.getString(3));
                // Adding note to list
                noteList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return note list
        return noteList;
    }

    /**
     * Changes only heading and description, so the note stays with its book; returns the number of
     * rows changed, which is 0 when the id is not stored.
     */
    public int updateNote(Note item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("heading", item.getHeading().trim());
        values.put("description", item.getDescription());

        // updating row
        return db.update("book_notes", values,  "id = ?",
                new String[] { String.valueOf(item.getId()) });
    }

    /**
     * Deletes by the item's id; an id with no row deletes nothing.
     */
    public void deleteNote(Note item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("book_notes",  "id = ?",
                new String[] { String.valueOf(item.getId()) });
        db.close();
    }

    // Adding new bookmarks-------------------------------------------------------
    public void addBookmark(Bookmark item) {
        // Follows the same pattern as addNote, but the heading is stored untrimmed and may be
        // null.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("book_id", item.getBook_id());
        values.put("page_id", item.getPage_id());
        values.put("heading", item.getHeading());
        values.put("description", item.getDescription());
        // Inserting Row
        item.setId((int) db.insert("book_bookmarks", null, values));
        db.close(); // Closing database connection

    }

    /**
     * Same lookup as getNote; an unknown id leaves the cursor without a row and the reads throw.
     */
    public Bookmark getBookmark(int id){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("book_bookmarks", new String[] {"id", "book_id","page_id", "heading","description" }, "id=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        Bookmark item = new Bookmark();
        // Indexes follow the projection: id, book_id, page_id, heading, description.
        item.setId(Integer.parseInt(cursor.getString(0)));
        item.setBook_id(Integer.parseInt(cursor.getString(1)));
        item.setPage_id(Integer.parseInt(cursor.getString(2)));
        item.setHeading(cursor.getString(3));
        item.setDescription(cursor.getString(4));
        cursor.close();
        return item;
    }

    /**
     * Returns every bookmark of one book across all pages, ordered by id; the list is empty when
     * the book has none.
     */
    public List<Bookmark> getAllBookmarks(int bookId) {
        List<Bookmark> noteList = new ArrayList<Bookmark>();
        // Select All Query
        String selectQuery = "SELECT  * FROM book_bookmarks WHERE book_id="+ bookId +" ORDER BY id";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        //1. loop through each table row
        if (cursor.moveToFirst()) {
            do {
                Bookmark item = new Bookmark();
                // SELECT * positions assume the column order id, book_id, page_id, heading,
                // description.
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setBook_id(Integer.parseInt(cursor.getString(1)));
                item.setPage_id(Integer.parseInt(cursor.getString(2)));
                item.setHeading(cursor.getString(3));
                item.setDescription(cursor.getString(4));
                // Adding bookmark to list
                noteList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return bookmark list
        return noteList;
    }

    /**
     * Narrows the list to one page of one book; for example, bookId 2 and pageId 7 return only the
     * rows with both values.
     */
    public List<Bookmark> getAllBookmarksByPage(int bookId, int pageId) {
        List<Bookmark> noteList = new ArrayList<Bookmark>();
        // Select All Query
        String selectQuery = "SELECT  * FROM book_bookmarks WHERE book_id="+ bookId +" AND page_id="+pageId +" ORDER BY id";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        //1. loop through each table row
        if (cursor.moveToFirst()) {
            do {
                Bookmark item = new Bookmark();
                item.setId(Integer.parseInt(cursor.getString(0)));
                item.setBook_id(Integer.parseInt(cursor.getString(1)));
                item.setPage_id(Integer.parseInt(cursor.getString(2)));
                item.setHeading(cursor.getString(3));
                item.setDescription(cursor.getString(4));
                // Adding bookmark to list
                noteList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return bookmark list
        return noteList;
    }

    /**
     * count(*) yields a single row even when nothing matches, so an empty page returns 0, and
     * three bookmarks on page 7 of book 2 return 3.
     */
    public int getBookmarksCountByPage(int bookId, int pageId) {
        // Count Query
        String selectQuery = "SELECT  count(*) FROM book_bookmarks WHERE book_id="+ bookId +" AND page_id="+pageId ;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // The default of 0 is kept only if the cursor has no row at all.
        int count = 0;
        if (cursor.moveToFirst())
                count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Rewrites all four fields, so an update can move a bookmark to another book or page; returns
     * the number of rows changed.
     */
    public int updateBookmark(Bookmark item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("book_id", item.getBook_id());
        values.put("page_id", item.getPage_id());
        values.put("heading", item.getHeading());
        values.put("description", item.getDescription());

        // updating row
        return db.update("book_bookmarks", values,  "id = ?",
                new String[] { String.valueOf(item.getId()) });
    }

    /**
     * Deletes by id; an id with no row leaves the table unchanged.
     */
    public void deleteBookmark(Bookmark item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("book_bookmarks",  "id = ?",
                new String[] { String.valueOf(item.getId()) });
        db.close();
    }
}
