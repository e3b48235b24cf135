/*
 * Maps Education objects to rows of the qualification table through the column constants from
 * DbHandler. Add and update write all four fields, and the read methods rebuild objects from
 * column positions 0 to 3 in table order. Selection is kept as an integer flag where 1 means
 * selected, and two methods count or list only those rows.
 */
package com.bm.thetrickcentre.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bm.thetrickcentre.model.Education;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is its own helper and opens the database on the first call to getWritableDatabase
 * or getReadableDatabase.
 */
public class EducationDbHandler extends DbHandler {

    public EducationDbHandler(Context context) {
        super(context);
    }

    // Adding new Education
    public void addEducation(Education education) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The model's id becomes the row id. With a duplicate id, insert returns -1 instead of
        // throwing, so the existing row stays unchanged and the call returns normally.
        values.put(QUALIFICATION_KEY_ID, education.getId());
        values.put(QUALIFICATION_KEY_TITLE, education.getName());
        values.put(QUALIFICATION_KEY_SORT_ORDER, education.getSortOrder());
        values.put(QUALIFICATION_KEY_IS_SELECTED, education.getIsSelected());

        db.insert(TABLE_QUALIFICATION, null, values);
        // Closing ends this helper's handle, and the next method call reopens it through
        // getWritableDatabase or getReadableDatabase.
        db.close();
    }

    // Getting single Education
    public Education getEducation(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // A row with this id must exist; with no match the cursor is empty and reading column 0
        // throws.
        Cursor cursor = db.query(TABLE_QUALIFICATION, new String[]{QUALIFICATION_KEY_ID,
                        QUALIFICATION_KEY_TITLE, QUALIFICATION_KEY_SORT_ORDER, QUALIFICATION_KEY_IS_SELECTED}, QUALIFICATION_KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // Values are read as strings and parsed, so a NULL sort_order or is_selected makes
        // Integer.parseInt throw NumberFormatException.
        Education education = new Education(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)));
        // return Education
        return education;
    }

    // Getting All Education
    public List<Education> getAllEducations() {
        List<Education> educationList = new ArrayList<Education>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_QUALIFICATION + " ORDER BY " + QUALIFICATION_KEY_TITLE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Education education = new Education();
                education.setId(Integer.parseInt(cursor.getString(0)));
                education.setName(cursor.getString(1));
                education.setSortOrder(Integer.parseInt(cursor.getString(2)));
                education.setIsSelected(Integer.parseInt(cursor.getString(3)));

                // Adding Education to list
                educationList.add(education);
            } while (cursor.moveToNext());
        }
        // return Education list
        return educationList;
    }

    // Getting Selected Educations Count
    public int getSelectedEducationssCount() {
        // Counts by fetching the matching rows and taking the cursor size; only an is_selected of
        // exactly 1 is counted, so 0, 2 or NULL are not.
        String countQuery = "SELECT  * FROM " + TABLE_QUALIFICATION + " WHERE " + QUALIFICATION_KEY_IS_SELECTED + "=1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    /**
     * Returns Education objects carrying only the id, read with getInt; this method sets no other
     * field.
     */
    public List<Education> getSelectedEducations(){
        List<Education> result = new ArrayList<>();
        String countQuery = "SELECT  * FROM " + TABLE_QUALIFICATION + " WHERE " + QUALIFICATION_KEY_IS_SELECTED + "=1";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Education education = new Education();
                education.setId(cursor.getInt(0));
                // Adding Education to list
                result.add(education);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return result;
    }


    // Getting Educations Count
    public int getEducationsCount() {
        // Counts every qualification row, selected or not.
        String countQuery = "SELECT  * FROM " + TABLE_QUALIFICATION;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    // Updating single Education
    public int updateEducation(Education education) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id is also written into the values and matches the WHERE id, so the row keeps its
        // key. Returns the number of rows changed, which is 0 when no row has that id.
        values.put(QUALIFICATION_KEY_ID, education.getId());
        values.put(QUALIFICATION_KEY_TITLE, education.getName());
        values.put(QUALIFICATION_KEY_SORT_ORDER, education.getSortOrder());
        values.put(QUALIFICATION_KEY_IS_SELECTED, education.getIsSelected());

        // updating row
        return db.update(TABLE_QUALIFICATION, values, QUALIFICATION_KEY_ID + " = ?",
                new String[]{String.valueOf(education.getId())});
    }

    // Deleting single Education
    public void deleteEducation(Education education) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by id only; the object's other fields are ignored.
        db.delete(TABLE_QUALIFICATION, QUALIFICATION_KEY_ID + " = ?",
                new String[]{String.valueOf(education.getId())});
        db.close();
    }
}
